/*
 * Drives NotificationActivity through its menu items, dialogs and expandable list, then reads the
 * results back from its notificationAdapter. shown flattens every child into
 * "group:target/place@latitude,longitude", header renders the text of group 0, and shownDialog
 * runs pending main-looper work before fetching the latest dialog. add chains these steps to add
 * one place through the add dialog. The tests cover adding and refusing places, the preconditions
 * and limit on adding, editing and deleting, and a refresh that splits places between groups.
 */
package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Place notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends AppTestSupport {

    static List<String> shown(NotificationActivity activity) {
        List<String> shown = new ArrayList<>();
        NotificationAdapter adapter = activity.notificationAdapter;
        for (int group = 0; group < adapter.getGroupCount(); group++)
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Notification notification = (Notification) adapter.getChild(group, child);
                shown.add(group + ":" + notification.getTargetName() + "/" + new String(Base64.decode(notification.getPlaceName(), Base64.NO_WRAP))
                        + "@" + notification.getLatitude() + "," + notification.getLongitude());
            }
        return shown;
    }

    static String header(NotificationActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.notifications_expandable);
        // The group view is built with no view to reuse, and the test reads the count that follows
        // the label, e.g. "(2/3)".
        return ((TextView) activity.notificationAdapter.getGroupView(0, true, null, list).findViewById(R.id.group_text)).getText().toString();
    }

    static AlertDialog shownDialog() {
        // Idles the main looper first, so that a dialog shown by queued main-thread work is
        // already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds a place for the contact at the spinner's position, at the contact's location. */
    static AlertDialog add(NotificationActivity activity, int contact, String placeName) throws InterruptedException {
        // The returned dialog lets callers read a field error after a refused add.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.notifications_add));
        AlertDialog dialog = shownDialog();
        ((Spinner) dialog.findViewById(R.id.notificationDetails_spinnerTarget)).setSelection(contact);
        // Runs the work the spinner selection queued before the name is typed and the dialog is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) dialog.findViewById(R.id.notificationDetails_NameValue)).setText(placeName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        return dialog;
    }

    /**
     * Bob and Carol are inserted in that order, and adds pick them as spinner positions 0 and 1.
     */
    NotificationActivity withTwoObtainedContacts() throws Exception {
        signUp();
        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        insertContact("carol@example.com", "Carol", 1, 0, 1.304, 103.806, 25);
        return start(NotificationActivity.class);
    }

    @Test
    public void addsPlacesAndRefusesEmptyAndDuplicateNames() throws Exception {
        NotificationActivity activity = withTwoObtainedContacts();
        add(activity, 0, "Home");
        add(activity, 1, "Office");
        // Each place takes its contact's stored location: Home lands at Bob's 1.3,103.8 and Office
        // at Carol's 1.304,103.806.
        assertEquals("[0:Bob/Home@1.3,103.8, 0:Carol/Office@1.304,103.806]", shown(activity).toString());
        assertEquals("ACTIVE NOTIFICATIONS (2/3)", header(activity));

        // A name of one space counts as empty, and the refusal shows as an error on the name
        // field, not as a toast.
        AlertDialog dialog = add(activity, 1, " ");
        assertEquals("Field cannot be empty", ((TextView) dialog.findViewById(R.id.notificationDetails_NameValue)).getError().toString());
        // A second Home for Bob is refused with a toast, and the count stays 2.
        add(activity, 0, "Home");
        assertEquals("Notification Home already exists for Bob", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shown(activity).size());
    }

    @Test
    public void addNeedsAnObtainedContactAndOffersPurchaseAtLimit() throws Exception {
        signUp();
        // tapped before the obtained contacts are loaded
        Robolectric.buildActivity(NotificationActivity.class).create().get().onOptionsItemSelected(new RoboMenuItem(R.id.notifications_add));
        assertNull(ShadowToast.getTextOfLatestToast());
        NotificationActivity activity = start(NotificationActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.notifications_add));
        // Once started with no obtained contact, the same tap gives this toast.
        assertEquals("Notification requires at least one contact\nin Obtained List", ShadowToast.getTextOfLatestToast());

        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        activity = start(NotificationActivity.class);
        add(activity, 0, "Home");
        add(activity, 0, "Office");
        // The third place fills the limit of 3 shown in the headers above, so the fourth tap opens
        // the purchase offer instead of the add dialog.
        add(activity, 0, "Gym");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.notifications_add));
        assertEquals("Max Notification Limit Reached", shadowOf(shownDialog()).getTitle().toString());
    }

    @Test
    public void editMovesAndDeleteRemovesAPlace() throws Exception {
        NotificationActivity activity = withTwoObtainedContacts();
        add(activity, 0, "Home");
        add(activity, 1, "Office");
        ExpandableListView list = activity.findViewById(R.id.notifications_expandable);
        // After group 0 is expanded, flat position 0 is its header and 1 is its first child, Bob's
        // Home.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        drain();
        AlertDialog edit = shownDialog();
        assertEquals("Active", ((TextView) edit.findViewById(R.id.notificationDetails_StatusValue)).getText().toString());
        ((MapView) edit.findViewById(R.id.mapView)).getMapAsync(map -> map.longClick(new LatLng(1.5, 104.0)));
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("[0:Bob/Home@1.5,104.0, 0:Carol/Office@1.304,103.806]", shown(activity).toString());

        // Position 2 is now Carol's Office. Its delete row opens a second dialog, which is why
        // shownDialog is called again before confirming.
        list.performItemClick(null, 2, 0);
        drain();
        shownDialog().findViewById(R.id.notificationDetails_DeleteLayout).performClick();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("[0:Bob/Home@1.5,104.0]", shown(activity).toString());
    }

    @Test
    public void refreshRebuildsFromServerAndSplitsByLimit() throws Exception {
        NotificationActivity activity = withTwoObtainedContacts();
        add(activity, 1, "Office");
        add(activity, 1, "School");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.notifications_refresh));
        drain();
        // the server holds bob's Home and Work and the two added here; three fit in the limit
        List<String> shown = shown(activity);
        // The list is passed as the failure message so that an unexpected layout is printed.
        assertEquals(shown.toString(), 4, shown.size());
        // The fourth entry falls outside the limit of 3 and lands in group 1. Bob's Home stays
        // among the three in group 0.
        assertTrue(shown.toString(), shown.get(3).startsWith("1:"));
        assertTrue(shown.toString(), shown.contains("0:Bob/Home@1.3,103.8"));
        assertEquals("ACTIVE NOTIFICATIONS (3/3)", header(activity));
    }
}
