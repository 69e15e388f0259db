/*
 * Shows the purchase screen: three spinners collect a unit, a term and a renewal choice, which the
 * purchase button hands to PurchaseClient, and a list below shows the owner's stored purchase
 * history. LoadHistory reads that history from PurchaseDatabase on a worker thread and passes it
 * through notifyAdapter into PurchaseAdapter. The refresh menu item runs RefreshPurchaseAsync,
 * which rewrites the owner's rows from the server's reply and then starts LoadHistory again.
 * RenewalCancellation, started from an adapter row, updates one purchase and redraws the list
 * through refreshAdapter. Each task shows the shared progress bar in its constructor, so it must
 * be built on the UI thread, and each holds the activity only weakly and drops its result if the
 * activity is gone.
 */
package com.cybelio.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity {

    private static final String TAG = "PurchaseActivity";
    /**
     * Owned by this activity; its rows are replaced only in notifyAdapter, and refreshAdapter
     * redraws them after a Purchase is changed in place.
     */
    PurchaseAdapter purchaseAdapter;
    /**
     * Hold the text of the item last reported for each spinner; they are read only when the
     * purchase button is tapped and stay null until a selection has been reported.
     */
    String selectedPurchaseUnit, selectedPurchaseTerm, selectedPurchaseRenewal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.purchase);

        final Spinner spinnerPurchaseUnit = findViewById(R.id.purchase_unit_spinner);
        ArrayAdapter<CharSequence> spinnerUnitAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_unit, android.R.layout.simple_spinner_item);
        spinnerUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPurchaseUnit.setAdapter(spinnerUnitAdapter);
        // Each of the three listeners only copies the chosen item's text into its field, so a
        // changed choice takes effect at the next purchase tap and nowhere else.
        spinnerPurchaseUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedPurchaseUnit = spinnerPurchaseUnit.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner spinnerPurchaseRenewal = findViewById(R.id.purchase_renewal_spinner);
        ArrayAdapter<CharSequence> spinnerRenewalAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_renewal, android.R.layout.simple_spinner_item);
        spinnerRenewalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPurchaseRenewal.setAdapter(spinnerRenewalAdapter);
        spinnerPurchaseRenewal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedPurchaseRenewal = spinnerPurchaseRenewal.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final Spinner spinnerPurchaseTerm = findViewById(R.id.purchase_term_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_term, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPurchaseTerm.setAdapter(spinnerAdapter);
        spinnerPurchaseTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedPurchaseTerm = spinnerPurchaseTerm.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button purchaseButton = findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PurchaseClient is built on every tap and given the three selections
                // current at that moment.
                PurchaseClient purchaseClient = new PurchaseClient(PurchaseActivity.this, getApplicationContext(), true);
                purchaseClient.startPurchaseConnection(selectedPurchaseUnit, selectedPurchaseTerm, selectedPurchaseRenewal);
            }
        });

        // The adapter starts empty; LoadHistory, started next, fills it through notifyAdapter,
        // which also hides the progress bar the task showed.
        purchaseAdapter = new PurchaseAdapter(this);
        ListView lv = findViewById(R.id.historyList);
        lv.setAdapter(purchaseAdapter);

        // executeOnExecutor runs the task on the shared MapsActivity pool instead of AsyncTask's
        // serial default.
        new LoadHistory(this).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }

    /**
     * The refresh item starts a server refresh, the home (up) item closes the screen, and any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.purchase_refresh:
                new RefreshPurchaseAsync(this).executeOnExecutor(MapsActivity.threadPoolExecutor);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.purchase_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Redraws the rows from the current list without replacing it; RenewalCancellation calls it
     * after changing a Purchase in place, and posting to the UI thread lets it be called from any
     * thread.
     */
    void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the adapter's contents, then sets the ListView's layout height to fit every row:
     * the first row is inflated and measured, and its height is multiplied by the row count, e.g.
     * 5 rows of 60 px give 300 px. This assumes every row is as tall as the first; an empty list
     * gets height 0. It also hides the progress bar shown by whichever task started the load.
     */
    void notifyAdapter(final List<Purchase> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseAdapter.updateList(list);
                purchaseAdapter.notifyDataSetChanged();
                // calculate height and update
                ListView lv = findViewById(R.id.historyList);
                ViewGroup.LayoutParams lp = lv.getLayoutParams();
                if (list.size() > 0) {
                    View listItem = purchaseAdapter.getView(0, null, lv);
                    // A measure spec of 0 is UNSPECIFIED with size 0, so the row reports its
                    // natural height.
                    listItem.measure(0, 0);
                    int Ht = listItem.getMeasuredHeight();
                    lp.height = list.size() * Ht;
                } else {
                    lp.height = 0;
                }
                findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the owner's purchase list from the server and rewrites the local rows from it; the
     * activity and context are held weakly so a running request does not keep a closed screen
     * alive.
     */
    public static class RefreshPurchaseAsync extends AsyncTask<Void, Void, String> {
        WeakReference<Context> contextWeakReference;
        WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        PurchaseDatabase purchaseDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        String owner;

        /**
         * Runs on the calling UI thread: it shows the progress bar and reads the owner once from
         * preferences key "@", so the request and every database call below use that same owner.
         */
        RefreshPurchaseAsync(PurchaseActivity activity) {
            Context applicationContext = activity.getApplicationContext();

            activity.findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.VISIBLE);
            purchaseDatabase = PurchaseDatabase.getInstance(applicationContext);
            networkSecure = new NetworkSecure(applicationContext);
            networkTCP = new NetworkTCP(applicationContext);

            owner = Preferences.getString(applicationContext, "@", null);

            purchaseActivityWeakReference = new WeakReference<>(activity);
            contextWeakReference = new WeakReference<>(activity.getApplicationContext());
        }

        @Override
        protected String doInBackground(Void... voids) {
            NetworkMessageParser parser = new NetworkMessageParser();
            // Blocks this worker thread for the whole exchange; complete is false when the
            // exchange did not finish, and the parser's status is returned either way.
            boolean complete = Network.sendAndReceive(networkSecure, parser, networkTCP, null, "TCP", contextWeakReference, NetworkMessage.getPurchaseRefreshMessage(networkSecure, owner));

            if (complete) {
                String status = parser.getStatus();
                if ("Y".equals(status)) {

                    // resetPurchase runs before any record is written, so every record below is
                    // written after it; when data is empty, nothing is written after the reset.
                    purchaseDatabase.purchaseDao().resetPurchase(owner);
                    // run data loop
                    String data = parser.getData();
                    if (data.isEmpty()) {
                        return parser.getStatus();
                    }

                    // Records are separated by U+001C and fields within a record by U+001F.
                    String[] records = data.split("\u001c");

                    for (String s : records) {

                        // The limit of 9 keeps any further U+001F characters inside field 8; each
                        // record is read as having at least nine fields, indexes 0 to 8.
                        String[] fields = s.split("\u001f", 9);

                        // term check
                        String term = null;
                        // Only the codes w, m, q, b and y map to a term; a record with any other code
                        // is skipped and not stored.
                        switch (fields[3]) {
                            case "w":
                                term = "1 week";
                                break;
                            case "m":
                                term = "1 month";
                                break;
                            case "q":
                                term = "3 months";
                                break;
                            case "b":
                                term = "6 months";
                                break;
                            case "y":
                                term = "1 year";
                                break;
                        }

                        // unsupported term, skip
                        if (null == term) {
                            continue;
                        }

                        // Fields 0 and 1 are parsed as longs and field 2 as an int; field 5 equal
                        // to "0" gives false and any other value true. The row is inserted first,
                        // then setValidated is called with the same owner, fields 6 and 7 and
                        // field 0.
                        purchaseDatabase.purchaseDao().insert(new Purchase(owner, fields[6], fields[7], fields[4], !"0".equals(fields[5]), Long.valueOf(fields[0])));
                        purchaseDatabase.purchaseDao().setValidated(owner, fields[6], fields[7], Long.valueOf(fields[0]), Long.valueOf(fields[1]), Integer.valueOf(fields[2]), term, !"0".equals(fields[5]));

                        // check to see if last to consume
                        if ("1".equals(fields[8])) {
                            purchaseDatabase.purchaseDao().setConsumeStatus(owner, fields[6], fields[7], 0, false);
                        }
                    }
                }
            }
            // The status is the task's result: "Y" means success, "Z" is shown as a connection
            // error, and anything else as a failed refresh.
            return parser.getStatus();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // If the activity is gone, the progress bar is left as it is and nothing is shown.
            PurchaseActivity activity = purchaseActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            activity.findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.GONE);
            switch (response) {
                case "Y":
                    // showing all purchases after refresh success
                    new LoadHistory(activity).executeOnExecutor(MapsActivity.threadPoolExecutor);
                    new PurchaseRunnableConsume(activity.getApplicationContext());
                    break;
                case "Z":
                    Toast.makeText(activity, "Connection Error", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(activity, "Refresh was Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Reads the owner's purchases on a worker thread and hands them to notifyAdapter, which also
     * hides the progress bar shown in the constructor.
     */
    public static class LoadHistory extends AsyncTask<Void, Void, Void> {
        private WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        private PurchaseDatabase purchaseDatabase;
        private List<Purchase> purchaseList;
        private String owner;

        LoadHistory(PurchaseActivity activity) {
            Context applicationContext = activity.getApplicationContext();
            purchaseActivityWeakReference = new WeakReference<>(activity);
            purchaseDatabase = PurchaseDatabase.getInstance(applicationContext);
            owner = Preferences.getString(applicationContext, "@", null);
            activity.findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.VISIBLE);
        }

        /**
         * The current time is scaled from milliseconds to nanoseconds, the unit the adapter
         * assumes for stored timestamps; for example, 1,700 ms becomes 1,700,000,000.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // cant get records after expiration
            purchaseList = purchaseDatabase.purchaseDao().getAll(owner, System.currentTimeMillis() * 1000000);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            PurchaseActivity activity = purchaseActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            activity.notifyAdapter(purchaseList);
        }
    }

    /**
     * Asks the server to stop renewing one purchase, identified by its order id, token and sku.
     * Only a "Y" reply updates the database row and the in-memory Purchase.
     */
    public static class RenewalCancellation extends AsyncTask<Void, Void, String> {

        private WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        private WeakReference<Context> contextWeakReference;
        private PurchaseDatabase purchaseDatabase;
        private NetworkSecure networkSecure;
        private NetworkTCP networkTCP;
        private String owner;
        private Purchase purchase;

        RenewalCancellation(PurchaseActivity activity, Purchase purchase) {
            Context applicationContext = activity.getApplicationContext();
            purchaseActivityWeakReference = new WeakReference<>(activity);
            contextWeakReference = new WeakReference<>(activity.getApplicationContext());

            this.purchase = purchase;
            purchaseDatabase = PurchaseDatabase.getInstance(applicationContext);

            owner = Preferences.getString(applicationContext, "@", null);
            networkSecure = new NetworkSecure(applicationContext);
            networkTCP = new NetworkTCP(applicationContext);

            activity.findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            NetworkMessageParser parser = new NetworkMessageParser();
            // Blocks this worker thread; setCancellation is written only when the exchange
            // completed and its status is "Y".
            boolean complete = Network.sendAndReceive(networkSecure, parser, networkTCP, null, "TCP", contextWeakReference, NetworkMessage.getRenewalCancellationMessage(networkSecure, owner, purchase.getOrderId(), purchase.getToken(), purchase.getSku()));

            if (complete) {
                String status = parser.getStatus();
                switch (status) {
                    case "Y":
                        purchaseDatabase.purchaseDao().setCancellation(owner, purchase.getToken(), purchase.getOrderId());
                        break;
                }
            }

            return parser.getStatus();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            PurchaseActivity activity = purchaseActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (response) {
                case "Y":

                    Toast.makeText(activity, "Renewal Cancellation is Complete", Toast.LENGTH_SHORT).show();
                    // Changing the Purchase object the adapter holds lets refreshAdapter redraw
                    // its row with "-" in place of the checkbox.
                    purchase.setRenewable(false);
                    break;
                case "Z":
                    Toast.makeText(activity, "Connection Error", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(activity, "Renewal Cancellation was Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Called on every outcome. After a failure, the row is rebound from the unchanged
            // purchase, which checks again the box the user just cleared.
            activity.refreshAdapter();
            activity.findViewById(R.id.purchase_progressbarTopLayout).setVisibility(View.GONE);

        }
    }
}
