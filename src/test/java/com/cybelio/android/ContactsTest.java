/*
 * Exercises the contacts list screen and the contact details screen, reading the list through the
 * activity's adapter rather than through drawn rows. Helpers open the add dialog, switch
 * bottom-navigation tabs and open the first contact. Robolectric records started activities and
 * results but does not launch or deliver them by itself, so openFirst and the delete test pass
 * intents and results along by hand. Contacts that appear after a refresh come from the answers of
 * the inherited server object, not from rows the test inserts.
 */
package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts screen and a contact's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestSupport {

    static List<String> shown(ContactsExpandableActivity activity) {
        List<String> shown = new ArrayList<>();
        ContactsExpandableAdapter adapter = activity.contactsExpandableAdapter;
        for (int group = 0; group < adapter.getGroupCount(); group++)
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Contact contact = (Contact) adapter.getChild(group, child);
                shown.add(group + ":" + contact.getName() + "/" + contact.getTarget());
            }
        return shown;
    }

    static String header(ContactsExpandableActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.contacts_expandable);
        // Builds group 0's view with no recycled view and reads its label, for example ACTIVE
        // CONTACTS (2/3); group 0 must exist.
        View group = activity.contactsExpandableAdapter.getGroupView(0, true, null, list);
        return ((TextView) group.findViewById(R.id.group_text)).getText().toString();
    }

    /** Types an address in the add dialog and presses Add; returns the address field. */
    static EditText add(ContactsExpandableActivity activity, String email) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_add));
        // Idling the main looper lets the dialog show before it is fetched, and
        // getLatestAlertDialog returns the newest one, so repeated calls each work on their own
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The address field is taken as the first child of the dialog's layout, so a change to
        // that layout breaks this lookup.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The field is returned so a caller can read the validation error left on it.
        return input;
    }

    static void selectTab(ContactsExpandableActivity activity, int id) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.contacts_navigation)).setSelectedItemId(id);
        drain();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsAndAddsContacts() throws Exception {
        signUp();
        insertContact("dave@example.com", "Dave", 0, 0, 1, 2, 3);
        ContactsExpandableActivity activity = start(ContactsExpandableActivity.class);
        assertEquals("[0:Dave/dave@example.com]", shown(activity).toString());

        // Invalid input is checked without drain because the error is set on the field as soon as
        // Add is pressed.
        assertEquals("Email cannot be empty.", add(activity, "").getError().toString());
        assertEquals("Invalid email address.", add(activity, "bob@").getError().toString());
        add(activity, "bob@example.com");
        drain();
        // a truncated picture of carol's left from before, which can't be decoded
        Files.write(activity.getFileStreamPath("carol@example.com").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        add(activity, "carol@example.com");
        drain();
        selectTab(activity, R.id.contacts_all);
        // Dave was inserted first but comes last, so the list follows alphabetical order, not
        // insertion order.
        assertEquals("[0:Bob/bob@example.com, 0:Carol/carol@example.com, 0:Dave/dave@example.com]", shown(activity).toString());
        // bob's picture from the server, and the marker thumbnail made from it
        assertTrue(activity.getFileStreamPath("bob@example.com").exists());
        assertTrue(activity.getFileStreamPath("bob@example.com.thumb").exists());
        // Carol's undecodable file gives no thumbnail, yet her add still succeeds.
        assertFalse(activity.getFileStreamPath("carol@example.com.thumb").exists());

        add(activity, "bob@example.com");
        drain();
        // Adding an address that is already stored gives a toast rather than a field error.
        assertEquals("bob@example.com already in Contacts / Block list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshFillsGiveTab() throws Exception {
        signUp();
        ContactsExpandableActivity activity = start(ContactsExpandableActivity.class);
        selectTab(activity, R.id.contacts_give);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_refresh));
        drain();
        // Both contacts come from the server's answer to the refresh, since the test inserted
        // none.
        assertEquals("[0:Bob/bob@example.com, 0:Carol/carol@example.com]", shown(activity).toString());
        assertEquals("ACTIVE CONTACTS (2/3)", header(activity));
    }

    @Test
    public void obtainedRefreshBlocksBlockedAndDisconnectsUnknown() throws Exception {
        signUp();
        ContactsExpandableActivity activity = start(ContactsExpandableActivity.class);
        selectTab(activity, R.id.contacts_obtained);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_refresh));
        drain();
        selectTab(activity, R.id.contacts_obtained);
        assertEquals("[0:Bob/bob@example.com]", shown(activity).toString());
        // dave's obtained timestamp is the blocked value
        selectTab(activity, R.id.contacts_block);
        assertEquals("[0:Dave/dave@example.com]", shown(activity).toString());
        // zed is unknown to the server
        Contact[] zed = new Contact[1];
        inBackground(() -> zed[0] = ContactDatabase.getInstance(application).contactDao().getContact(OWNER, "zed@example.com"));
        // zed's row is kept (it must be non-null here) but is marked as not connected and has no
        // obtained access.
        assertFalse(zed[0].isConnectedServer());
        assertEquals(0, zed[0].getObtainedAccess());
    }

    /** Opens the first contact of the screen's list, as a tap on its row does. */
    static ContactDetailsActivity openFirst(ContactsExpandableActivity activity) throws InterruptedException {
        ExpandableListView list = activity.findViewById(R.id.contacts_expandable);
        // Group 0 is expanded so that flat position 1, the row just below the group header, is its
        // first child.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        // Robolectric records the started activity instead of launching it, so the details
        // activity is built from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        drain();
        return details;
    }

    @Test
    public void deleteReturnsTargetAndMapDropsMarker() throws Exception {
        signUp();
        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        MapsActivity mapsActivity = start(MapsActivity.class);
        assertNotNull(MapsActivityTest.marker(map(mapsActivity), "Bob"));
        shadowOf(mapsActivity).clickMenuItem(R.id.maps_contacts);
        // Starting from the map makes the contacts screen a for-result child, so the delete result
        // can travel back two levels.
        Intent contactsIntent = shadowOf(mapsActivity).getNextStartedActivityForResult().intent;
        ContactsExpandableActivity contacts = Robolectric.buildActivity(ContactsExpandableActivity.class, contactsIntent).setup().get();
        drain();

        ContactDetailsActivity details = openFirst(contacts);
        assertEquals("Bob", ((TextView) details.findViewById(R.id.contact_details_name)).getText().toString());
        assertEquals("bob@example.com", ((TextView) details.findViewById(R.id.contact_details_email)).getText().toString());
        details.findViewById(R.id.contact_details_delete).performClick();
        drain();
        assertTrue(details.isFinishing());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("bob@example.com", result.getStringExtra("6"));

        // Results are delivered by hand: first to the contacts screen, which then finishes, then
        // its own result goes on to the map.
        shadowOf(contacts).receiveResult(details.getIntent(), Activity.RESULT_OK, result);
        assertTrue(contacts.isFinishing());
        shadowOf(mapsActivity).receiveResult(contactsIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        // The map drops Bob's marker on the forwarded result, and his row is gone from the
        // database too.
        assertNull(MapsActivityTest.marker(map(mapsActivity), "Bob"));
        Contact[] bob = new Contact[1];
        inBackground(() -> bob[0] = ContactDatabase.getInstance(application).contactDao().getContact(OWNER, "bob@example.com"));
        assertNull(bob[0]);
    }

    @Test
    public void pushSendsLocationAndShowsPushedStatus() throws Exception {
        signUp();
        grantLocation(application);
        insertContact(OWNER, Configuration.VALUE_DEFAULT_NAME, 0, 0, 0, 0, 0);
        insertContact("bob@example.com", "Bob", 0, 1, 1.3, 103.8, 12);
        ContactsExpandableActivity contacts = start(ContactsExpandableActivity.class);
        ContactDetailsActivity details = openFirst(contacts);
        details.findViewById(R.id.contact_details_push).performClick();
        // The fix is simulated after the push click, and the location sent is that fix.
        simulate(details, fix("gps", 1.2345, 103.5, 7));
        drain();
        assertEquals("1.2345,103.5,7", server.getLocation(OWNER));
        String pushed = ((TextView) details.findViewById(R.id.contact_details_pushed)).getText().toString();
        // Only the start and the accuracy suffix are checked; the middle of the status text is not
        // asserted.
        assertTrue(pushed, pushed.startsWith("Pushed ") && pushed.endsWith(" (7 m)"));
    }
}
