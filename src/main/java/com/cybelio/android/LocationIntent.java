/*
 * Requests network-provider location updates, which the system delivers as broadcasts to
 * LocationIntentBroadcast. The constructor builds one broadcast PendingIntent, keeps weak
 * references to the context and activity, and starts the updates at once. StopLocationIntent
 * cancels them through that same PendingIntent. The nested task reads a count from the contact
 * database off the main thread and then restarts the updates.
 */
package com.cybelio.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class LocationIntent {
    private static String TAG = "LocationIntent";
    /**
     * Request code 972 keeps this PendingIntent apart from ones built for the same receiver and
     * action with other codes, so these updates can be removed without touching those.
     */
    private static final int REQUEST_CODE = 972;

    private WeakReference<Activity> activityWeakReference;
    private WeakReference<Context> contextWeakReference;
    private LocationManager locationManager;
    private PendingIntent pendingIntent;

    LocationIntent(Activity activity, Context context) {
        // Without a location service the constructor returns before any field is set, so no
        // PendingIntent exists and no updates are requested.
        if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
            if (activity != null)
                Toast.makeText(activity, "Operation Unsuccessful (100)", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, LocationIntentBroadcast.class);
        intent.setAction(context.getString(R.string.location_intent_broadcast));
        pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contextWeakReference = new WeakReference<>(context);
        activityWeakReference = new WeakReference<>(activity);
        // This runs last because it reads the context back from the weak reference set just above.
        StartLocationIntent();
    }

    void StartLocationIntent() {
        Context context = contextWeakReference.get();
        Activity activity = activityWeakReference.get();
        // The manager is looked up on the first start and cached for later restarts.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                if (activity != null)
                    Toast.makeText(activity, "Operation Unsuccessful (100)", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Updates every 30 seconds with a minimum distance of 0, so movement alone never
        // suppresses an update.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Configuration.VALUE_LOCATION_RETRIEVAL_REQUEST_INTERVAL, 0, pendingIntent);
    }

    void StopLocationIntent() {
        // Removal matches by PendingIntent, so this must be the instance that was passed to
        // requestLocationUpdates.
        locationManager.removeUpdates(pendingIntent);
    }

    /**
     * Reads the owner from preference "@" at construction and queries its count on a background
     * thread; on completion, on the main thread, it restarts updates on the given instance.
     */
    static class GetGiveCountAsync extends AsyncTask<Void, Void, Integer> {
        ContactDatabase contactDatabase;
        LocationIntent locationIntent;
        String owner;

        GetGiveCountAsync(Context context, LocationIntent locationIntent) {
            this.locationIntent = locationIntent;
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
            locationIntent.StartLocationIntent();
        }
    }
}
