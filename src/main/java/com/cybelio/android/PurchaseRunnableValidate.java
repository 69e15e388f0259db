/*
 * Each run takes a partial wake lock and a Wi-Fi lock, queues its own retry on the shared
 * main-looper handler, then starts ValidatePurchasedAsync with both locks and that handler. A new
 * instance first clears every pending callback on the handler, so only the newest instance keeps
 * retrying.
 */
package com.cybelio.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Validates the owner's unvalidated purchases with the server, and tries again every
 * VALUE_PURCHASE_RETRY_MILLIS until none is left (ValidatePurchasedAsync then clears the handler).
 */
class PurchaseRunnableValidate implements Runnable {
    private static Handler handler;
    private PurchaseActivity purchaseActivity;
    private Context context;

    PurchaseRunnableValidate(PurchaseActivity purchaseActivity, Context context) {
        this.purchaseActivity = purchaseActivity;
        this.context = context;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(this);
    }

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PurchaseRunnableValidate:" + Configuration.VALUE_PURCHASE_REVALIDATE_WAKELOCK);
            // Times out after VALUE_PURCHASE_WAKELOCK_MILLIS if not released first.
            wakeLock.acquire(Configuration.VALUE_PURCHASE_WAKELOCK_MILLIS);
        }
        WifiManager.WifiLock wifiLock = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PurchaseRunnableValidate:" + Configuration.VALUE_PURCHASE_REVALIDATE_WAKELOCK);
            wifiLock.acquire();
        }
        // Queued before the task starts, so a failed or slow validation is tried again, and a task
        // that finds nothing left can still cancel it through the handler it is given.
        handler.postDelayed(this, Configuration.VALUE_PURCHASE_RETRY_MILLIS);
        new PurchaseClient.ValidatePurchasedAsync(purchaseActivity, context, null, false, wakeLock, wifiLock, handler)
                .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }
}
