/*
 * Drives PurchaseActivity against the BillingClient class used in these tests and the server, then
 * checks the history rows and the paid slots that PurchaseDao reports. history reads each row as
 * "term/friends/renewal", where renewal is "renewable" when the checkbox is visible and the row's
 * text otherwise. purchase sets the unit, term and renewal spinners, lets their work run and
 * clicks buy. limits reads the paid-slot count on a background thread. The tests cover unpaid and
 * sold-out flows, a paid consumable, refreshing and cancelling renewal, a refused validation and
 * the rule for which purchases count.
 */
package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases, and the slots they add.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends AppTestSupport {

    static List<String> history(PurchaseActivity activity) {
        List<String> history = new ArrayList<>();
        ListView list = activity.findViewById(R.id.historyList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // E.g. "1 y/2/-" is a one-year term for 2 friends whose renewal text reads "-".
            history.add(((TextView) row.findViewById(R.id.history_term)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.history_friends)).getText() + "/"
                    + (row.findViewById(R.id.history_renewal_checkbox).getVisibility() == View.VISIBLE ? "renewable"
                    : ((TextView) row.findViewById(R.id.history_renewal_text)).getText()));
        }
        return history;
    }

    static void purchase(PurchaseActivity activity, int unit, int term, int renewal) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.purchase_unit_spinner)).setSelection(unit);
        ((Spinner) activity.findViewById(R.id.purchase_term_spinner)).setSelection(term);
        ((Spinner) activity.findViewById(R.id.purchase_renewal_spinner)).setSelection(renewal);
        // Runs the work the selections queued, so the click sees all three choices.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.purchase_button).performClick();
        drain();
    }

    /**
     * A one-element array carries the result out of the lambda. The time is in nanoseconds
     * (milliseconds × 1,000,000), the same unit used in the later tests.
     */
    int[] limits() throws InterruptedException {
        int[] paidSlots = new int[1];
        inBackground(() -> paidSlots[0] = PurchaseDatabase.getInstance(application).purchaseDao().getPaidSlots(OWNER, System.currentTimeMillis() * 1000000));
        return paidSlots;
    }

    @Test
    public void unpaidPurchaseOfEachTermIsUnsuccessful() throws Exception {
        signUp();
        PurchaseActivity activity = start(PurchaseActivity.class);
        for (int term : new int[]{0, 1, 2, 4}) {
            // Terms 0, 1, 2 and 4 are tried with renewal 0, 1, 0, 0. The "(3)" matches
            // BILLING_UNAVAILABLE, which the BillingClient here returns for every flow that
            // payNextFlow did not mark as paid.
            purchase(activity, 0, term, term % 2);
            assertEquals("Purchase was Unsuccessful (3). Please try again.", ShadowToast.getTextOfLatestToast());
        }
        // six months are sold out at the server
        purchase(activity, 0, 3, 0);
        assertEquals("Sold Out", ShadowToast.getTextOfLatestToast());
        assertEquals(0, limits()[0]);
    }

    @Test
    public void paidPurchaseIsStoredValidatedConsumedAndAddsSlots() throws Exception {
        signUp();
        PurchaseActivity activity = start(PurchaseActivity.class);
        // Marks only the next flow as paid. BillingClient clears the flag when a flow is launched.
        BillingClient.payNextFlow();
        // 2 friends, 1 year, no renewal: a consumable in-app purchase
        purchase(activity, 1, 4, 1);
        assertEquals("[1 y/2/-]", history(activity).toString());
        // Neither a refresh nor a freshly started activity adds a second row for the same
        // purchase.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.purchase_refresh));
        drain();
        assertEquals("[1 y/2/-]", history(start(PurchaseActivity.class)).toString());
        Purchase[] consumable = new Purchase[1];
        inBackground(() -> consumable[0] = PurchaseDatabase.getInstance(application).purchaseDao().getConsumable(OWNER, "inapp"));
        // No consumable in-app purchase is left for the owner, which shows it was consumed after
        // validation.
        assertNull(consumable[0]);
        assertEquals(2, limits()[0]);

        ContactsExpandableActivity contacts = start(ContactsExpandableActivity.class);
        ContactsTest.selectTab(contacts, R.id.contacts_give);
        assertEquals("ACTIVE CONTACTS (0/5)", ContactsTest.header(contacts));
        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        NotificationActivity notifications = start(NotificationActivity.class);
        // The notification limit, which reads 3 in NotificationActivityTest without paid slots,
        // reads 7 here.
        assertEquals("ACTIVE NOTIFICATIONS (0/7)", NotificationActivityTest.header(notifications));
    }

    @Test
    public void refreshFillsHistoryAndCancelsRenewal() throws Exception {
        signUp();
        loadPurchases();
        PurchaseActivity activity = start(PurchaseActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.purchase_refresh));
        drain();
        // the record with the term code d, which this app doesn't know, is skipped
        assertEquals("[1 m/2/renewable, 3 m/1/-]", history(activity).toString());

        // Row 0 is the renewable one-month purchase. Unchecking it asks for confirmation, and
        // idling shows that dialog.
        ListView list = activity.findViewById(R.id.historyList);
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.history_renewal_checkbox)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("Renewal Cancellation is Complete", ShadowToast.getTextOfLatestToast());
        // After the server confirms, the row shows "-" instead of the checkbox.
        assertEquals("[1 m/2/-, 3 m/1/-]", history(activity).toString());
    }

    @Test
    public void erredValidationIsLeftOut() throws Exception {
        signUp();
        // a purchase of a SKU that no billing flow here issued
        inBackground(() -> PurchaseDatabase.getInstance(application).purchaseDao().insert(
                new Purchase(OWNER, "token-alice-9", "GPA.9999", "s1.m.2", true, 1)));
        PurchaseActivity activity = start(PurchaseActivity.class);
        // The test only constructs it and then relies on drain() for the validation to finish.
        new PurchaseRunnableValidate(activity, application);
        drain();
        // The refused purchase appears neither in the history nor in the slot count.
        assertTrue(history(activity).isEmpty());
        assertEquals(0, limits()[0]);
    }

    @Test
    public void paidSlotsCountOnlyWhileUnexpiredOrRenewable() throws Exception {
        long now = System.currentTimeMillis() * 1000000;
        inBackground(() -> {
            PurchaseDao purchaseDao = PurchaseDatabase.getInstance(application).purchaseDao();
            String[][] purchases = {{"expired", "0", "1"}, {"expired-renewable", "1", "2"}, {"unexpired", "0", "4"}};
            for (String[] purchase : purchases) {
                purchaseDao.insert(new Purchase(OWNER, purchase[0], purchase[0], "s0.m.1", false, 1));
                boolean renewable = purchase[1].equals("1");
                // The unexpired purchase ends one day ahead (86,400,000,000,000 ns = 24 × 3,600 ×
                // 10^9), and the other two ended 1,000 ns ago. Slots are 1, 2 and 4.
                purchaseDao.setValidated(OWNER, purchase[0], purchase[0], 1, purchase[0].equals("unexpired") ? now + 86400000000000L : now - 1000,
                        Integer.parseInt(purchase[2]), "1 month", renewable);
            }
        });
        // 6 = 2 (expired but renewable) + 4 (unexpired). The expired, non-renewable purchase with
        // 1 slot is left out.
        assertEquals(6, limits()[0]);
    }
}
