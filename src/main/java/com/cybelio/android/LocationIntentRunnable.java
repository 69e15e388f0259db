/*
 * Drives the location requests from a handler on the thread that built the first instance. The
 * handler, the PendingIntents and isRunning are static, so every instance shares them and sees the
 * running state left by an earlier one. StartRunnable checks the frequency, the permission and
 * connectivity, then posts run. run checks again and, under a lock, requests fused and
 * network-provider updates at the saved frequency once, setting isRunning. HaltRunnable removes
 * both requests, clears the handler queue and resets the flag. The nested task halts on a zero
 * count and otherwise posts the runnable.
 */
package com.cybelio.android;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

public class LocationIntentRunnable implements Runnable {
    private static final String TAG = "LocationIRunnable";

    /**
     * Handler() binds to the calling thread's Looper; built from the service's onCreate, that is
     * the main thread.
     */
    private static Handler handler;
    private static final int REQUEST_CODE = 778;
    /**
     * All three share request code 778 but carry different actions, so the system keeps them as
     * distinct PendingIntents. Because they are static, each is built only once per process.
     */
    private static PendingIntent pendingIntent;
    private static PendingIntent pendingIntentFused;
    private static PendingIntent pendingIntentPassive;
    private static boolean isRunning;

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationIntentForeground locationIntentForeground;
    private LocationManager locationManager;

    LocationIntentRunnable(LocationIntentForeground locationIntentForeground) {
        if (handler == null)
            handler = new Handler();

        this.locationIntentForeground = locationIntentForeground;

        if (locationManager == null)
            locationManager = (LocationManager) locationIntentForeground.getSystemService(Context.LOCATION_SERVICE);

        if (fusedLocationProviderClient == null)
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.locationIntentForeground);

        if (pendingIntent == null) {
            Intent intent = new Intent(this.locationIntentForeground, LocationIntentBroadcast.class);
            intent.setAction(this.locationIntentForeground.getString(R.string.location_intent_broadcast));
            pendingIntent = PendingIntent.getBroadcast(this.locationIntentForeground, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (pendingIntentFused == null) {
            Intent intent = new Intent(this.locationIntentForeground, LocationIntentBroadcast.class);
            intent.setAction(this.locationIntentForeground.getString(R.string.location_intent_broadcast_fused));
            pendingIntentFused = PendingIntent.getBroadcast(this.locationIntentForeground, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (pendingIntentPassive == null) {
            Intent intent = new Intent(this.locationIntentForeground, LocationIntentBroadcast.class);
            intent.setAction(this.locationIntentForeground.getString(R.string.location_intent_broadcast_passive));
            pendingIntentPassive = PendingIntent.getBroadcast(this.locationIntentForeground, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    void StartRunnable() {
        // The frequency, saved in preference "3" in milliseconds, doubles as the update interval;
        // 0 turns tracking off and stops the service.
        int frequency = Preferences.getInteger(locationIntentForeground, "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS);
        if (frequency == 0) {
            LocationIntentRunnable.this.HaltRunnable();
            if (locationIntentForeground != null) {
                locationIntentForeground.stopForeground(true);
                locationIntentForeground.stopSelf();
            }
            return;
        }

        // The delayed post lands in run, which repeats the permission check and keeps retrying at
        // the same delay until permission is granted.
        if (ContextCompat.checkSelfPermission(locationIntentForeground, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No permission: drop any updates and check again in a minute
            locationManager.removeUpdates(pendingIntent);
            fusedLocationProviderClient.removeLocationUpdates(pendingIntentFused);
            handler.postDelayed(this, Configuration.VALUE_LOCATION_RETRIEVAL_REQUEST_RETRY);
            return;
        } else {
            // With no active network, a disconnected network or a missing manager, nothing is
            // posted; the connectivity callback or a restart action brings tracking back.
            ConnectivityManager connectivityManager = (ConnectivityManager) locationIntentForeground.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (!networkInfo.isConnected())
                        return;
                    if (isRunning)
                        return; // Avoid requesting the same updates twice
                    handler.post(this);
                }
            }
        }
    }

    /**
     * Clearing every queued message also cancels pending permission retries. Resetting isRunning
     * lets the next StartRunnable post run again.
     */
    void HaltRunnable() {
        locationManager.removeUpdates(pendingIntent);
        fusedLocationProviderClient.removeLocationUpdates(pendingIntentFused);
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
    }

    @Override
    public void run() {
        // Dropping earlier queued runs leaves at most the one retry posted below.
        handler.removeCallbacksAndMessages(null);

        // The permission retry of StartRunnable lands here: check again in a minute until granted
        if (ContextCompat.checkSelfPermission(locationIntentForeground, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            handler.postDelayed(this, Configuration.VALUE_LOCATION_RETRIEVAL_REQUEST_RETRY);
            return;
        }

        if (locationManager == null)
            locationManager = (LocationManager) locationIntentForeground.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            handler.postDelayed(this, Configuration.VALUE_LOCATION_RETRIEVAL_REQUEST_RETRY);
            return;
        }

        if (fusedLocationProviderClient == null)
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(locationIntentForeground);
        if (fusedLocationProviderClient == null) {
            handler.postDelayed(this, Configuration.VALUE_LOCATION_RETRIEVAL_REQUEST_RETRY);
            return;
        }

        // Reading and setting isRunning inside one lock means updates are requested once even if
        // run is reached twice.
        synchronized (TAG) {
            if (!isRunning) {
                int frequency = Preferences.getInteger(locationIntentForeground, "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS);
                // For a frequency of 60000, the fused client at balanced power and the network
                // provider, with a minimum distance of 0, both ask for a fix about once a minute.
                LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(frequency);
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, pendingIntentFused);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, frequency, 0, pendingIntent);
                isRunning = true;
            }
        }
    }

    /**
     * Reads the owner's count off the main thread; on completion a count of 0 halts updates, and
     * any other count posts the runnable to the shared handler.
     */
    private static class GetGiveCountAsync extends AsyncTask<Void, Void, Integer> {
        ContactDatabase contactDatabase;
        LocationIntentRunnable locationIntentRunnable;
        WeakReference<LocationIntentForeground> locationIntentForegroundWeakReference;
        String owner;

        GetGiveCountAsync(LocationIntentForeground locationIntentForeground, LocationIntentRunnable locationIntentRunnable, Context context) {
            this.locationIntentRunnable = locationIntentRunnable;
            locationIntentForegroundWeakReference = new WeakReference<>(locationIntentForeground);
            contactDatabase = ContactDatabase.getInstance(context);
            owner = Preferences.getString(context, "@", null);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return contactDatabase.contactDao().getGiveCount(owner);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (integer == 0) {
                locationIntentRunnable.HaltRunnable();
                return;
            }
            // The posted run repeats its own checks and requests nothing more if isRunning is
            // already set.
            handler.post(locationIntentRunnable);
        }
    }
}
