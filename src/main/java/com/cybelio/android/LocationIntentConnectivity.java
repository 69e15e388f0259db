package com.cybelio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Below Android O: halts the foreground location updates when the network is lost and restarts
 * them when it returns.
 */
public class LocationIntentConnectivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        Intent foregroundIntent = new Intent(context, LocationIntentForeground.class);
        if (networkInfo != null && networkInfo.isConnected())
            foregroundIntent.setAction(context.getString(R.string.location_foreground_restart));
        else
            foregroundIntent.setAction(context.getString(R.string.location_foreground_halt));
        context.startService(foregroundIntent);
    }
}
