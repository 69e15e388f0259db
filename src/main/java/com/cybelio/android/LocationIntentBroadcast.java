/*
 * Turns incoming location broadcasts into stored and transmitted positions. The plain and passive
 * actions carry a Location in the "location" extra, and the passive one is kept only for GPS
 * fixes; the fused action carries a LocationResult. Network and fused fixes get their accuracy
 * padded by VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN before UpdateLocationAsync takes over on the
 * thread pool. That task writes the fix locally, tells map listeners, and, if the owner's count is
 * above zero, sends a location message up to twice. Back on the main thread it may stop the
 * foreground service, or save the fix under preferences "J", "Q", "R", "9" and "S", which later
 * tasks read to filter network fixes.
 */
package com.cybelio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;

public class LocationIntentBroadcast extends BroadcastReceiver {
    private static final String TAG = "LocationIBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (action != null && (action.equals(context.getString(R.string.location_intent_broadcast)) ||
                action.equals(context.getString(R.string.location_intent_broadcast_passive)))) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // "location" is the extra key under which LocationManager places the fix in
                // PendingIntent updates.
                Location location = (Location) bundle.get("location");
                // For Passive, only accept GPS
                if (location != null && (action.equals(context.getString(R.string.location_intent_broadcast)) ||
                        location.getProvider().equals(LocationManager.GPS_PROVIDER))) {
                    // Offset marks the location as not coming from GPS
                    if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
                        location.setAccuracy(location.getAccuracy() + Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN);
                    // The padding makes padded fixes read as less accurate. For example, a network
                    // fix of accuracy 20 is stored and sent as 20 plus the minimum.
                    UpdateLocationAsync updateLocationAsync = new UpdateLocationAsync(context, location);
                    // The thread-pool executor lets several fixes be processed at the same time
                    // instead of one after another.
                    updateLocationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else if (action != null && action.equals(context.getString(R.string.location_intent_broadcast_fused))) {
            // extractResult gives null when the intent holds no fused result; getLastLocation then
            // picks the newest fix in the batch.
            LocationResult locationResult = LocationResult.extractResult(intent);
            if (locationResult == null)
                return;
            Location location = locationResult.getLastLocation();
            if (location != null) {
                // Fused fixes are padded whatever their provider, and only GPS-provider fixes are
                // saved as the last fix in onPostExecute.
                location.setAccuracy(location.getAccuracy() + Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN);
                UpdateLocationAsync updateLocationAsync = new UpdateLocationAsync(context, location);
                updateLocationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    static class UpdateLocationAsync extends AsyncTask<Void, Void, String> {
        ContactDatabase contactDatabase;
        Location location;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        NetworkUDP networkUDP;
        String owner;
        WeakReference<Context> contextWeakReference;
        /**
         * tsNow is set in doInBackground and read again in onPostExecute, so the saved "J" time is
         * when processing began.
         */
        long tsNow;

        UpdateLocationAsync(Context context, Location location) {
            owner = Preferences.getString(context, "@", null);
            contactDatabase = ContactDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            networkUDP = new NetworkUDP(context);
            this.location = location;
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            tsNow = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

            Context context = contextWeakReference.get();
            // If nothing has been saved yet, "J" is 0 and "9" is empty, so the skip below cannot
            // fire. If a GPS fix was saved at time t, a non-GPS fix arriving before t plus the
            // validity window returns "", and onPostExecute then matches none of its cases.
            long tsLocationMillis = Preferences.getLong(context, "J", 0) / Configuration.VALUE_MILLIS2NANO;
            String providerPrevious = Preferences.getString(context, "9", "");

            // Skip a non-GPS location arriving shortly after a GPS location
            if (providerPrevious.equals(LocationManager.GPS_PROVIDER) && !location.getProvider().equals(LocationManager.GPS_PROVIDER) &&
                    tsLocationMillis + Configuration.VALUE_LOCATION_RETRIEVAL_NETWORK_VALIDITY_MILLIS > System.currentTimeMillis())
                return "";

            // The coordinates are narrowed to float for the local row, while the message below
            // sends them as doubles. The int cast truncates accuracy, so 12.7 becomes 12.
            contactDatabase.contactDao().updateLocation(owner, owner, tsNow, (float) location.getLatitude(), (float) location.getLongitude(), (int) location.getAccuracy());
            if (context != null) {
                // The local broadcast lets in-process listeners redraw the marker; it is skipped
                // if the context has been collected.
                Intent intent = new Intent(context.getString(R.string.location_marker_update));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            int countGive = contactDatabase.contactDao().getGiveCount(this.owner);
            // With a count of 0 nothing is sent, and the "V" status matches neither case in
            // onPostExecute.
            if (countGive == 0)
                return "V";

            String status;
            NetworkMessageParser networkMessageParser = new NetworkMessageParser();
            Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP, networkUDP, null, contextWeakReference,
                    NetworkMessage.getLocationMessage(networkSecure, owner, location.getLatitude(), location.getLongitude(), (int) location.getAccuracy()));
            status = networkMessageParser.getStatus();
            // A first reply of "Y", "W" or "z" ends the task. Any other status gets one more
            // attempt after the cooling pause, and the second status is returned as it is.
            if (status.equals("Y") || status.equals("W") || status.equals("z"))
                return status;

            try {
                // The sleep blocks only this pool thread; the same parser instance is reused, so
                // its status is read again after the second send.
                Thread.sleep(Configuration.VALUE_LOCATION_RETRIEVAL_COOLING_MILLIS);
            } catch (InterruptedException exception) {
                Log.e(TAG, exception.getMessage());
            }
            Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP, networkUDP, null, contextWeakReference,
                    NetworkMessage.getLocationMessage(networkSecure, owner, location.getLatitude(), location.getLongitude(), (int) location.getAccuracy()));
            status = networkMessageParser.getStatus();
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            Context context = contextWeakReference.get();
            if (context == null)
                return;

            // "X" or "W" sends the stop action to the foreground service, whose onStartCommand
            // halts the updates and stops the service.
            if (status.equals("X") || status.equals("W")) {
                Intent intent = new Intent(context, LocationIntentForeground.class);
                intent.setAction(context.getString(R.string.location_foreground_stop));
                context.startService(intent);
            }
            // Only a "Y" reply for a GPS fix becomes the last saved fix; "J" keeps the scaled
            // tsNow that later tasks compare against.
            if (status.equals("Y") && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                // Store last GPS location.
                Preferences.putLong(context, "J", tsNow);
                Preferences.putString(context, "Q", String.valueOf(location.getLatitude()));
                Preferences.putString(context, "R", String.valueOf(location.getLongitude()));
                Preferences.putString(context, "9", location.getProvider());
                float accuracy = location.getAccuracy();
                // Accuracy above the minimum has the minimum taken off; otherwise it is saved
                // unchanged. For example, a value of the minimum plus 5 is saved as 5.
                if (accuracy > Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN)
                    accuracy -= Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN;
                Preferences.putString(context, "S", String.valueOf(accuracy));
            }
        }
    }
}
