/*
 * Runs an in-app purchase from SKU lookup through Google Play billing to local storage, server
 * validation and consumption. startPurchaseConnection connects the billing client, and GetSKU asks
 * the server for a SKU that matches the chosen plan, term and renewal, then launches the billing
 * flow. Play reports the result to onPurchasesUpdated, which stores the purchases with
 * StorePurchaseAsync and starts validation. ValidatePurchasedAsync checks purchases with the
 * server, writes the outcome and then starts consumption. startConsumeConnection consumes a token
 * with Play and UpdateConsumeStatusAsync records the result, while SetConsumedAsync reports a
 * consumption to the server. Every instance shares one static wake lock, and every task here
 * releases any locks it was handed when it finishes.
 */
package com.cybelio.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PurchaseClient implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseClient";

    /**
     * One wake lock for the whole process, shared by every instance and created by the first
     * constructor that gets a PowerManager. onPurchasesUpdated releases it, as does GetSKU when an
     * attempt ends early, but only if it is held.
     */
    private static PowerManager.WakeLock wakeLock;
    private PurchaseActivity purchaseActivity;
    /**
     * Stays null when the constructor is told billing is unsupported, so startPurchaseConnection
     * and startConsumeConnection need a client built with billingSupported true.
     */
    private BillingClient billingClient;
    private Context context;

    /**
     * Registers this object as the purchases-updated listener, so Play's purchase results come
     * back through onPurchasesUpdated. The billing client uses the activity as its context when
     * one is given and the plain context otherwise.
     */
    PurchaseClient(PurchaseActivity purchaseActivity, Context context, boolean billingSupported) {
        if (billingSupported) {
            billingClient = BillingClient
                    .newBuilder((purchaseActivity == null) ? context : purchaseActivity)
                    .setListener(this)
                    .build();
        }

        this.purchaseActivity = purchaseActivity;
        this.context = context;

        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the constructor stops here with its fields already set, and the
        // static wake lock stays as it was, possibly null.
        if (mgr == null) {
            return;
        }
        // The null check keeps a single lock for the process, and later instances reuse it.
        if (wakeLock == null) {
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PurchaseClient:WakeLock");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onPurchasesUpdated(int responseCode,
                                   List<com.android.billingclient.api.Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            if (purchases.size() > 0) {
                new StorePurchaseAsync(purchaseActivity, purchases)
                        .executeOnExecutor(MapsActivity.threadPoolExecutor);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(purchaseActivity, "Purchase was Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(purchaseActivity,
                    "Purchase was Unsuccessful (" + responseCode + "). Please try again.",
                    Toast.LENGTH_SHORT).show();
        }

        // This runs on every outcome and closes the attempt that startPurchaseConnection opened,
        // by ending the connection and freeing the shared wake lock.
        billingClient.endConnection();
        if (wakeLock.isHeld()) wakeLock.release();
    }

    /**
     * Shows the progress bar, then connects. After a successful setup, GetSKU parses the three
     * strings, so they must be the exact labels it accepts, such as "1 month" and "Yes", plus a
     * numeric plan. The progress bar stays up until GetSKU or a failure path hides it.
     */
    void startPurchaseConnection(final String selectedPurchaseUnit,
                                 final String selectedPurchaseTerm,
                                 final String selectedPurchaseRenewal) {

        /* Show Progress Bar */
        purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                .setVisibility(View.VISIBLE);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    new GetSKU(purchaseActivity,
                            billingClient, selectedPurchaseUnit,
                            selectedPurchaseTerm, selectedPurchaseRenewal)
                            .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                } else {
                    // When setup fails, GetSKU never runs, so this branch itself ends the
                    // connection, hides the progress bar and tells the user.
                    billingClient.endConnection();
                    /* Dismiss Progress Bar */
                    purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                            .setVisibility(View.GONE);

                    Toast.makeText(purchaseActivity,
                            "Connection Error", Toast.LENGTH_SHORT).show();
                }
            }

            // Hides the progress bar and shows a toast. It neither ends the connection nor
            // releases the wake lock.
            @Override
            public void onBillingServiceDisconnected() {
                /* Dismiss Progress Bar */
                purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                        .setVisibility(View.GONE);

                Toast.makeText(purchaseActivity,
                        "Connection Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Consumes the stored purchase's token with Play. The wake and Wi-Fi locks passed in are
     * released on each path: here on a setup failure or a disconnect, or by
     * UpdateConsumeStatusAsync once the result is written.
     */
    void startConsumeConnection(final Purchase purchaseDb, final PowerManager.WakeLock wakeLock,
                                final WifiManager.WifiLock wifiLock,
                                final WeakReference<PurchaseRunnableConsume>
                                        purchaseRunnableConsumeWeakReference) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    /* Consume Purchase */
                    billingClient.consumeAsync(
                            purchaseDb.getToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                            // Keeps Play's raw result code on the purchase, so
                            // UpdateConsumeStatusAsync can turn a success into its marker value.
                            purchaseDb.setConsumedStatus(responseCode);

                            // The listed codes set the purchase's error flag. Any other code, such
                            // as OK, SERVICE_UNAVAILABLE or SERVICE_DISCONNECTED, leaves the flag
                            // as it was before the database update.
                            switch (responseCode) {
                                case BillingClient.BillingResponse.DEVELOPER_ERROR:
                                case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                                case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                                case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                                case BillingClient.BillingResponse.ERROR:
                                case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                                    purchaseDb.setError(true);
                                    break;

                                case BillingClient.BillingResponse.USER_CANCELED:
                                case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                                    purchaseDb.setError(true);
                                    break;
                            }

                            /* Update in-app purchase status */
                            new UpdateConsumeStatusAsync(
                                    context, purchaseDb, wakeLock, wifiLock,
                                    purchaseRunnableConsumeWeakReference)
                                    .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                        }
                    });
                } else {
                    // No async task is started on this path, so the locks have to be released
                    // here, or they would stay held.
                    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                    if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
                }

                /* Always end the connection */
                billingClient.endConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service connection never reaches the consume callback, so this is
                // where the caller's locks are released.
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            }
        });
    }

    /**
     * Turns a billing response code into a readable constant name. Any code not listed gives
     * "UNKNOWN".
     */
    private static String getPurchaseStatus(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                return "BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                return "BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED";
            case BillingClient.BillingResponse.OK:
                return "BILLING_RESPONSE_RESULT_OK";
            case BillingClient.BillingResponse.USER_CANCELED:
                return "BILLING_RESPONSE_RESULT_USER_CANCELED";
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                return "BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                return "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                return "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                return "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
            case BillingClient.BillingResponse.ERROR:
                return "BILLING_RESPONSE_RESULT_ERROR";
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                return "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                return "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Turns the user's choices into a server SKU request, sent off the main thread. It then either
     * launches the Play billing flow or ends the purchase attempt with a toast.
     */
    private static class GetSKU extends AsyncTask<Void, Void, String> {
        WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        WeakReference<Context> contextWeakReference;
        BillingClient billingClient;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        String owner;
        /**
         * Holds a one-letter term code, and stays null when the term label is not recognised.
         */
        String term;
        boolean renewal;
        /**
         * Holds the plan string parsed as an integer, sent to the server as the slot count.
         */
        int slots;


        /**
         * Runs on the caller's thread. Weak references let the activity be destroyed while the
         * request is still running.
         */
        GetSKU(PurchaseActivity purchaseActivity, BillingClient billingClient,
               String purchasePlan, String purchaseTerm, String purchaseRenewal) {
            purchaseActivityWeakReference = new WeakReference<>(purchaseActivity);
            contextWeakReference = new WeakReference<>(purchaseActivity.getApplicationContext());

            Context context = purchaseActivity.getApplicationContext();

            this.billingClient = billingClient;

            // Maps each term label to a one-letter code, for example "3 months" becomes "q". Any
            // other label leaves term null, and doInBackground treats that as a failure.
            switch (purchaseTerm) {
                case "1 week":
                    term = "w";
                    break;
                case "1 month":
                    term = "m";
                    break;
                case "3 months":
                    term = "q";
                    break;
                case "6 months":
                    term = "b";
                    break;
                case "1 year":
                    term = "y";
                    break;
            }

            // True only for the exact string "Yes". It decides both the request contents and
            // whether the billing flow is SUBS or INAPP.
            renewal = purchaseRenewal.equals("Yes");
            // A non-numeric plan throws NumberFormatException here, before the task exists. For
            // example, "5" gives 5 slots.
            slots = Integer.valueOf(purchasePlan);

            owner = Preferences.getString(context, "@", null);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // With an unknown term, no request is sent. The null result leads onPostExecute to
            // show "Purchase was Unsuccessful".
            if (this.term == null) {
                return null;
            }

            /* Get SKU */
            //noinspection ConstantConditions
            byte[] skuReq = NetworkMessage
                    .getSKUMessage(networkSecure, owner, renewal, term, slots);

            NetworkMessageParser networkMessageParser = new NetworkMessageParser();

            // Status "R" is returned as the literal string "R", so onPostExecute can tell a
            // sold-out answer apart from a SKU. Status "Y" returns the SKU. Any other status, or a
            // failed exchange, falls through to null.
            if (Network.sendAndReceive(networkSecure, networkMessageParser,
                    networkTCP, null, "TCP",
                    contextWeakReference, skuReq)) {

                switch (networkMessageParser.getStatus()) {
                    case "R":
                        return networkMessageParser.getStatus();

                    case "Y":
                        return networkMessageParser.getSku();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String sku) {
            super.onPostExecute(sku);

            // The activity may have been destroyed while the request was running, so each UI step
            // checks for null.
            PurchaseActivity purchaseActivity = purchaseActivityWeakReference.get();

            if (purchaseActivity != null) {
                /* Dismiss Progress Bar */
                purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                        .setVisibility(View.GONE);
            }

            // Launches only with a real SKU and a live activity. The outcome then reaches
            // onPurchasesUpdated, which ends the connection and releases the wake lock.
            if ((sku != null) && !sku.equals("R") && purchaseActivity != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(renewal ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                        .build();

                billingClient.launchBillingFlow(purchaseActivity, flowParams);
            } else {
                // Every other case ends the attempt here. "R" shows "Sold Out", null shows the
                // unsuccessful toast, and a valid SKU with a destroyed activity ends silently.
                if (billingClient != null) {
                    billingClient.endConnection();
                }

                if (wakeLock.isHeld()) wakeLock.release();

                if (purchaseActivity != null) {
                    if (sku == null) {
                        Toast.makeText(purchaseActivity, "Purchase was Unsuccessful",
                                Toast.LENGTH_SHORT).show();
                    } else if (sku.equals("R")) {
                        Toast.makeText(purchaseActivity, "Sold Out",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Writes each purchase Play returned as a local row, then starts validation for them.
     */
    private static class StorePurchaseAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        PurchaseDatabase purchaseDatabase;
        String owner;
        List<com.android.billingclient.api.Purchase> purchaseList;

        StorePurchaseAsync(PurchaseActivity purchaseActivity,
                           List<com.android.billingclient.api.Purchase> purchases) {
            // The database and owner are read on the caller's thread, because the activity is only
            // weakly held after construction.
            purchaseDatabase =
                    PurchaseDatabase.getInstance(purchaseActivity.getApplicationContext());
            owner = Preferences.getString(purchaseActivity.getApplicationContext(),
                    "@", null);
            purchaseActivityWeakReference = new WeakReference<>(purchaseActivity);
            purchaseList = purchases;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (com.android.billingclient.api.Purchase purchase : purchaseList) {
                // The timestamp is the millisecond clock multiplied by 1,000,000, so 1,500 ms is
                // stored as 1,500,000,000. REPLACE means a repeated delivery overwrites the
                // conflicting row rather than failing.
                purchaseDatabase.purchaseDao().insert(new com.cybelio.android.Purchase(
                        owner,
                        purchase.getPurchaseToken(),
                        purchase.getOrderId(),
                        purchase.getSku(),
                        purchase.isAutoRenewing(),
                        System.currentTimeMillis() * 1000000L)
                );
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            PurchaseActivity purchaseActivity = purchaseActivityWeakReference.get();

            // Validation starts only while the activity is alive. If the activity is gone, the
            // rows stay stored but this task does not validate them.
            if (purchaseActivity != null) {
                /* Validate new purchase */
                new PurchaseRunnableValidate(purchaseActivity,
                        purchaseActivity.getApplicationContext());
            }
        }
    }

    /**
     * Sends each purchase to the server for validation and stores the outcome. It then starts
     * consumption and refreshes the activity's history.
     */
    static class ValidatePurchasedAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<PurchaseActivity> purchaseActivityWeakReference;
        WeakReference<Context> contextWeakReference;
        PowerManager.WakeLock wakeLock;
        WifiManager.WifiLock wifiLock;
        PurchaseDatabase purchaseDatabase;
        Handler handler;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        List<Purchase> purchaseDbList;
        String owner;
        /**
         * When true, the supplied list is validated and each row is inserted whole. When false,
         * the list is reloaded from the database's unvalidated rows, and those rows are updated in
         * place.
         */
        boolean newPurchase;


        /**
         * Shows the progress bar only when an activity is given. Otherwise the activity reference
         * stays null, and onPostExecute checks for that.
         */
        ValidatePurchasedAsync(PurchaseActivity purchaseActivity, Context context,
                               List<Purchase> purchases, boolean newPurchase,
                               PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock,
                               Handler handler) {

            contextWeakReference = new WeakReference<>(context);

            if (purchaseActivity != null) {
                purchaseActivityWeakReference = new WeakReference<>(purchaseActivity);
                purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                        .setVisibility(View.VISIBLE);
            }

            purchaseDatabase = PurchaseDatabase.getInstance(context);
            this.owner = Preferences.getString(context, "@", null);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            purchaseDbList = purchases;
            this.newPurchase = newPurchase;
            this.wakeLock = wakeLock;
            this.wifiLock = wifiLock;
            this.handler = handler;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            /* Get validatable List */
            if (!newPurchase) {
                // The list supplied to the constructor is ignored on this path.
                purchaseDbList = purchaseDatabase.purchaseDao().getValidatable(owner);
            }

            /* Validate Purchase */
            if (purchaseDbList == null) {
                // With no list, nothing is sent. onPostExecute then clears the handler and
                // releases the locks.
                return null;
            }

            for (Purchase purchaseDb : purchaseDbList) {
                /* Network Connection */
                byte[] purchaseReq = NetworkMessage.getPurchaseMessage(networkSecure,
                        purchaseDb.getOwner(), purchaseDb.getOrderId(),
                        purchaseDb.getToken(), purchaseDb.getSku());

                NetworkMessageParser networkMessageParser = new NetworkMessageParser();

                if (Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP,
                        null, "TCP", contextWeakReference, purchaseReq)) {

                    // "P" copies the server's term, slots, dates and renewability and marks the
                    // row validated. "Q" marks it erred, and setErred also marks it validated, so
                    // getValidatable no longer returns it. Any other status, or a failed exchange,
                    // inserts new purchases still unvalidated and leaves existing rows untouched,
                    // so a later run without newPurchase can retry them.
                    switch (networkMessageParser.getStatus()) {
                        case "P": /* Process */
                            /* Update database */
                            //noinspection ConstantConditions
                            purchaseDb.setTerm(networkMessageParser.getPurchaseTerm());
                            purchaseDb.setSlots(networkMessageParser.getPurchaseSlots());
                            purchaseDb.setEndTs(networkMessageParser.getPurchaseEndTs());
                            purchaseDb.setStartTs(networkMessageParser.getPurchaseStartTs());
                            purchaseDb.setRenewable(networkMessageParser.isPurchaseRenewable());
                            purchaseDb.setValidated(true);

                            if (newPurchase) {
                                purchaseDatabase.purchaseDao().insert(purchaseDb);
                            } else {
                                purchaseDatabase.purchaseDao().setValidated(
                                        purchaseDb.getOwner(), purchaseDb.getToken(),
                                        purchaseDb.getOrderId(), purchaseDb.getStartTs(),
                                        purchaseDb.getEndTs(), purchaseDb.getSlots(),
                                        purchaseDb.getTerm(), purchaseDb.isRenewable());
                            }
                            break;

                        case "Q": /* Erred */
                            /* Store in & Update database with erred purchase status */
                            purchaseDb.setError(true);

                            if (newPurchase) {
                                purchaseDatabase.purchaseDao().insert(purchaseDb);
                            } else {
                                purchaseDatabase.purchaseDao().setErred(
                                        purchaseDb.getOwner(), purchaseDb.getToken(),
                                        purchaseDb.getOrderId());
                            }
                            break;

                        default:
                            if (newPurchase) {
                                purchaseDatabase.purchaseDao().insert(purchaseDb);
                            }
                            break;
                    }
                } else {
                    if (newPurchase) {
                        purchaseDatabase.purchaseDao().insert(purchaseDb);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Passing null to removeCallbacksAndMessages removes every pending callback and
            // message on the handler. This happens only when there was nothing to validate.
            if ((purchaseDbList == null) || (purchaseDbList.size() == 0)) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            // The locks are released before consumption starts, since the consume chain takes its
            // own.
            if ((wakeLock != null) && wakeLock.isHeld()) wakeLock.release();
            if ((wifiLock != null) && wifiLock.isHeld()) wifiLock.release();

            /* Start consuming the purchases */
            Context context = contextWeakReference.get();
            // Consumption starts for any non-empty list, whatever each purchase's validation
            // result was.
            if ((context != null) && (purchaseDbList != null) && (purchaseDbList.size() != 0)) {
                new PurchaseRunnableConsume(context);
            }

            /* Show purchases on PurchaseActivity, if it's running */
            if (purchaseActivityWeakReference != null) {
                // Refreshes the purchase history and hides the progress bar, but only if an
                // activity was given and is still alive.
                PurchaseActivity purchaseActivity = purchaseActivityWeakReference.get();
                if (purchaseActivity != null) {
                    new PurchaseActivity.LoadHistory(purchaseActivity)
                            .executeOnExecutor(MapsActivity.threadPoolExecutor);

                    /* Dismiss Progress Bar */
                    purchaseActivity.findViewById(R.id.purchase_progressbarTopLayout)
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tells the server that a purchase was consumed. On "Y" it updates the row locally, releases
     * the locks and lets PurchaseRunnableConsume post its next step.
     */
    static class SetConsumedAsync extends AsyncTask<Void, Void, String> {
        Purchase purchaseDb;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        NetworkUDP networkUDP;
        PurchaseDatabase purchaseDatabase;
        WeakReference<Context> contextWeakReference;
        PowerManager.WakeLock wakeLock;
        WifiManager.WifiLock wifiLock;
        WeakReference<PurchaseRunnableConsume> purchaseRunnableConsumeWeakReference;


        SetConsumedAsync(Context context, Purchase purchase,
                         PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock,
                         WeakReference<PurchaseRunnableConsume> purchaseRunnableConsumeWeakReference,
                         WeakReference<Context> contextWeakReference) {

            purchaseDatabase = PurchaseDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            networkUDP = new NetworkUDP(context);
            purchaseDb = purchase;
            this.wakeLock = wakeLock;
            this.wifiLock = wifiLock;
            this.purchaseRunnableConsumeWeakReference = purchaseRunnableConsumeWeakReference;
            this.contextWeakReference = contextWeakReference;
        }

        @Override
        protected String doInBackground(Void... voids) {
            /* Build consumed message */
            byte[] consumedReq = NetworkMessage.getPurchaseConsumedMessage(networkSecure,
                    purchaseDb.getOwner(), purchaseDb.getOrderId(),
                    purchaseDb.getToken(), purchaseDb.getSku());

            /* Update in-app purchase status */
            NetworkMessageParser networkMessageParser = new NetworkMessageParser();

            if (Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP, networkUDP,
                    null, contextWeakReference, consumedReq)) {

                switch (networkMessageParser.getStatus()) {
                    case "Y":
                        /* Set consumed status */
                        purchaseDatabase.purchaseDao().setConsumeStatus(
                                purchaseDb.getOwner(), purchaseDb.getToken(),
                                purchaseDb.getOrderId(), 0, false
                        );
                        break;
                }
            }

            // The parser's status is returned even when the exchange failed, and onPostExecute
            // checks it for "Y".
            return networkMessageParser.getStatus();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();

            PurchaseRunnableConsume purchaseRunnableConsume =
                    purchaseRunnableConsumeWeakReference.get();

            // Only a "Y" answer with a live PurchaseRunnableConsume carries the chain on. Any
            // other status stops after the locks are released.
            if (status.equals("Y") && purchaseRunnableConsume != null) {
                purchaseRunnableConsume.post();
            }
        }
    }

    /**
     * Saves the Play consume result that startConsumeConnection stored on the purchase, then
     * continues the consume chain on success.
     */
    private static class UpdateConsumeStatusAsync extends AsyncTask<Void, Void, Integer> {
        Purchase purchaseDb;
        PurchaseDatabase purchaseDatabase;
        PowerManager.WakeLock wakeLock;
        WifiManager.WifiLock wifiLock;
        WeakReference<PurchaseRunnableConsume> purchaseRunnableConsumeWeakReference;


        UpdateConsumeStatusAsync(Context context, Purchase purchase,
                                 PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock,
                                 WeakReference<PurchaseRunnableConsume>
                                         purchaseRunnableConsumeWeakReference) {
            purchaseDatabase = PurchaseDatabase.getInstance(context);
            this.purchaseDb = purchase;
            this.wakeLock = wakeLock;
            this.wifiLock = wifiLock;
            this.purchaseRunnableConsumeWeakReference = purchaseRunnableConsumeWeakReference;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int responseCode;

            /* 99998 marks a successfully consumed purchase */
            if (purchaseDb.getConsumedStatus() == 0) {
                // A status of 0 becomes 99998, so a successful consume is stored as a positive
                // value, which getPaidSlots counts through purchase_consumed > 0. Any non-zero
                // code is stored unchanged.
                responseCode = 99998;
            } else {
                responseCode = purchaseDb.getConsumedStatus();
            }

            /* Update now the database */
            purchaseDatabase.purchaseDao().setConsumeStatus(purchaseDb.getOwner(),
                    purchaseDb.getToken(), purchaseDb.getOrderId(), responseCode,
                    purchaseDb.isError()
            );

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();

            PurchaseRunnableConsume purchaseRunnableConsume =
                    purchaseRunnableConsumeWeakReference.get();

            // Posts only when the consume succeeded. Any stored error code ends the chain after
            // the locks are freed.
            if (purchaseRunnableConsume != null &&
                    responseCode == 99998) {
                purchaseRunnableConsume.post();
            }
        }
    }
}
