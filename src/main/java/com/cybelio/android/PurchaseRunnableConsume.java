/*
 * Each step runs on the main looper and hands GetConsumableAsync to the app's shared thread pool.
 * The task reads one consumable purchase from PurchaseDatabase in the background and, back on the
 * main thread, either ends the chain or takes a partial wake lock and a Wi-Fi lock and passes
 * them, with a weak reference to the chain, to PurchaseClient for the billing or server step. The
 * static field is what keeps the current chain strongly reachable between steps.
 */
package com.cybelio.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

/**
 * Consumes the owner's validated in-app purchases one at a time: a purchase consumed at billing
 * (VALUE_PURCHASE_CONSUMED_TMP) is reported to the server, any other is consumed at billing first.
 * post() moves on to the next; the chain stops when none is left.
 */
class PurchaseRunnableConsume implements Runnable {
    /**
     * Created by the first constructor and shared by every later instance.
     */
    private static Handler handler;
    /**
     * The running chain; the tasks only hold it weakly.
     */
    private static PurchaseRunnableConsume purchaseRunnableConsume;
    private Context context;

    PurchaseRunnableConsume(Context context) {
        // The application context is stored so the static chain reference does not hold on to the
        // caller's own context.
        this.context = context.getApplicationContext();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Replaces any earlier chain as the one held strongly, then posts the first step at once.
        purchaseRunnableConsume = this;
        post();
    }

    void post() {
        handler.post(this);
    }

    @Override
    public void run() {
        // Room refuses queries on the main thread, so the read goes to the app's executor.
        new GetConsumableAsync(this).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }

    private static class GetConsumableAsync extends AsyncTask<Void, Void, Purchase> {
        PurchaseRunnableConsume purchaseRunnableConsume;
        PurchaseDatabase purchaseDatabase;
        String owner;

        GetConsumableAsync(PurchaseRunnableConsume purchaseRunnableConsume) {
            this.purchaseRunnableConsume = purchaseRunnableConsume;
            purchaseDatabase = PurchaseDatabase.getInstance(purchaseRunnableConsume.context);
            // Read once when the task is built; may be null when no owner is stored.
            owner = Preferences.getString(purchaseRunnableConsume.context, "@", null);
        }

        @Override
        protected Purchase doInBackground(Void... voids) {
            return purchaseDatabase.purchaseDao().getConsumable(owner, "inapp");
        }

        @Override
        protected void onPostExecute(Purchase purchase) {
            super.onPostExecute(purchase);
            Context context = purchaseRunnableConsume.context;
            // No consumable purchase left: clearing the static reference ends the chain and lets
            // it be collected.
            if (purchase == null) {
                PurchaseRunnableConsume.purchaseRunnableConsume = null;
                return;
            }
            PowerManager.WakeLock wakeLock = null;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // This lock times out after VALUE_PURCHASE_WAKELOCK_MILLIS even if never released;
                // the Wi-Fi lock below has no timeout.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PurchaseRunnableConsume:" + Configuration.VALUE_PURCHASE_RECONSUME_WAKELOCK);
                wakeLock.acquire(Configuration.VALUE_PURCHASE_WAKELOCK_MILLIS);
            }
            WifiManager.WifiLock wifiLock = null;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PurchaseRunnableConsume:" + Configuration.VALUE_PURCHASE_RECONSUME_WAKELOCK);
                wifiLock.acquire();
            }
            // PurchaseClient gets only weak references, so its pending work alone does not keep
            // the chain or the context alive.
            WeakReference<PurchaseRunnableConsume> purchaseRunnableConsumeWeakReference = new WeakReference<>(purchaseRunnableConsume);
            if (purchase.getConsumedStatus() == Configuration.VALUE_PURCHASE_CONSUMED_TMP) {
                new PurchaseClient.SetConsumedAsync(context, purchase, wakeLock, wifiLock,
                        purchaseRunnableConsumeWeakReference, new WeakReference<>(context))
                        .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
            } else {
                new PurchaseClient(null, context, true)
                        .startConsumeConnection(purchase, wakeLock, wifiLock, purchaseRunnableConsumeWeakReference);
            }
        }
    }
}
