/*
 * Schedules and performs location reports through one static main-looper Handler shared by every
 * instance. run either reposts itself for when the next report is due or starts
 * GetFusedLocationAsync, which gets a fix and hands it to UpdateLocationAsync. That task stores
 * the fix as the owner's own location, broadcasts the marker-update action and decides whether to
 * send it. From the network status it updates the stored send time, position and accuracy, or
 * cancels the schedule, and releases the wake and Wi-Fi locks it was given.
 */
package com.cybelio.android;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class LocationRetrievalRunnable implements Runnable {
    private static final String TAG = "LocationRetrievalRun";
    Context context;
    /**
     * Static, so removeCallbacksAndMessages(null) on it cancels the pending runs of every
     * instance, not just this one.
     */
    private static Handler handler;
    private int frequency;
    private boolean singleRequest;

    LocationRetrievalRunnable(LocationRetrievalForeground locationRetrievalForeground, Context context, final boolean singleRequest) {
        this.context = context;
        this.singleRequest = singleRequest;
        if (handler == null) {
            // The main looper, as FCM builds this runnable on a thread without one.
            handler = new Handler(Looper.getMainLooper());
        }
        frequency = Preferences.getInteger(context, "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS);
        if (frequency != 0) {
            // The first run is posted 30 s out, unless a run is already queued.
            postDelay(30000, false);
        } else if (locationRetrievalForeground != null) {
            locationRetrievalForeground.stopForeground(true);
            locationRetrievalForeground.stopSelf();
        }
    }

    /**
     * A delay of 0 cancels everything. With remove true, any pending run is replaced; with false,
     * a queued run is left in place. singleRequest instances never post, so a push request is not
     * repeated from here.
     */
    private void postDelay(int delayMillis, boolean remove) {
        if (delayMillis == 0) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        if (remove) {
            handler.removeCallbacksAndMessages(null);
        } else if (handler.hasMessages(0)) {
            return;
        }
        if (!singleRequest) {
            handler.postDelayed(LocationRetrievalRunnable.this, delayMillis);
        }
    }

    /**
     * Clears pending runs and, for a non-zero frequency, runs at once on the main looper; 0 just
     * stops the schedule.
     */
    void resetFrequency(int frequency) {
        this.frequency = frequency;
        handler.removeCallbacksAndMessages(null); // Frequency can be reset by LocationPopupFragment
        if (frequency != 0) {
            handler.post(LocationRetrievalRunnable.this);
        }
    }

    @Override
    public void run() {

        // "J" holds the last send time as UpdateLocationAsync writes it, milliseconds times
        // VALUE_MILLIS2NANO, so the division brings it back to milliseconds.
        long ts = Preferences.getLong(context, "J", 0) / Configuration.VALUE_MILLIS2NANO;
        String accuracyStr = Preferences.getString(context, "S", "0"); // TODO magic numbers

        long tsNow = System.currentTimeMillis();
        // Skips the fetch when the next report is not yet due, with 500 ms slack, and the last
        // stored accuracy is within the minimum. For example, a frequency of 60,000 ms, a last
        // send at 1,000,000 ms and a current time of 1,030,000 ms repost in 30,000 ms. A stored
        // accuracy at or over the minimum forces a new fix anyway.
        if (frequency + ts - 500 > tsNow && Double.parseDouble(accuracyStr) < Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN) { // TODO: magic numbers
            postDelay((int) (frequency + ts - tsNow), true);
            return;
        }

        new GetFusedLocationAsync(context, singleRequest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A retry is queued 30 s out after each fetch, replacing any other pending run.
        postDelay(30000, true);
    }

    /**
     * Counts the owner's give entries off the main thread, then requests a fused fix on the main
     * thread and forwards the fix with its locks and connection state.
     */
    static class GetFusedLocationAsync extends AsyncTask<Void, Void, Integer> {
        ContactDatabase contactDatabase;
        boolean singleRequest;
        WeakReference<Context> contextWeakReference;
        String owner;

        GetFusedLocationAsync(Context context, boolean singleRequest) {
            this.singleRequest = singleRequest;
            // Held weakly, so the context can be null by onPostExecute and is passed on as it is.
            this.contextWeakReference = new WeakReference<>(context);
            contactDatabase = ContactDatabase.getInstance(context);
            owner = Preferences.getString(context, "@", null);
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            return contactDatabase.contactDao().getGiveCount(owner);
        }

        @Override
        protected void onPostExecute(Integer giving) {
            super.onPostExecute(giving);
            final Context context = contextWeakReference.get();
            Location.getFusedLocation(null, context, null, null, new LocationUpdate() {
                @Override
                public void onLocationUpdate(android.location.Location loc, PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock, boolean connected) {
                    new UpdateLocationAsync(context, loc, wakeLock, wifiLock, null, singleRequest, connected)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, true);
        }
    }

    /**
     * Stores and possibly sends one fix; an optional ContactDetailsActivity gets feedback only for
     * single requests.
     */
    static class UpdateLocationAsync extends AsyncTask<Void, Void, String> {
        ContactDatabase contactDatabase;
        android.location.Location location;
        long tsNow;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        NetworkUDP networkUDP;
        WeakReference<Context> contextWeakReference;
        WeakReference<ContactDetailsActivity> contactDetailsActivityWeakReference;
        PowerManager.WakeLock wakeLock;
        WifiManager.WifiLock wifiLock;
        String owner;
        int frequency;
        double distance;
        long lastUpdated;
        boolean singleRequest, connected;

        UpdateLocationAsync(Context context, android.location.Location loc, PowerManager.WakeLock wakeLock,
                            WifiManager.WifiLock wifiLock, ContactDetailsActivity contactDetailsActivity, boolean singleRequest, boolean connected) {
            super();
            this.owner = Preferences.getString(context, "@", null);
            this.contactDatabase = ContactDatabase.getInstance(context);
            this.networkSecure = new NetworkSecure(context);
            this.networkTCP = new NetworkTCP(context);
            this.networkUDP = new NetworkUDP(context);
            this.location = loc;
            this.contextWeakReference = new WeakReference<>(context);
            this.wakeLock = wakeLock;
            this.wifiLock = wifiLock;
            this.connected = connected;
            frequency = Preferences.getInteger(context, "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS);
            // "999999" marks that no previous position is stored; both values must be set before
            // distanceTo gives a real distance in metres.
            String latitudeStr = Preferences.getString(context, "Q", "999999"); // TODO magic numbers
            String longitudeStr = Preferences.getString(context, "R", "999999"); // TODO magic numbers
            if (!latitudeStr.equals("999999") && !longitudeStr.equals("999999")) {
                android.location.Location prevLocation = new android.location.Location("");
                prevLocation.setLatitude(Double.parseDouble(latitudeStr));
                prevLocation.setLongitude(Double.parseDouble(longitudeStr));
                distance = loc.distanceTo(prevLocation);
            } else {
                distance = Configuration.VALUE_DEFAULT_MIN_DISTANCE_UPDATE; // Any value >= 20 should be fine
            }
            // The last send time, in the same unit as tsNow below.
            lastUpdated = Preferences.getLong(context, "J", 0);
            this.singleRequest = singleRequest;
            if (contactDetailsActivity != null) {
                contactDetailsActivityWeakReference = new WeakReference<>(contactDetailsActivity);
            } else {
                contactDetailsActivityWeakReference = null;
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stored under "J" in this unit, which run divides back to milliseconds.
            tsNow = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

            // Always update self location
            contactDatabase.contactDao().updateLocation(owner, owner, tsNow, (float) location.getLatitude(), (float) location.getLongitude(), (int) location.getAccuracy());
            // Inform LocationMarkers
            Context context = contextWeakReference.get();
            // A LocationMarkersReceiver registered for this action reloads the markers, so the map
            // shows the owner's own fix even when nothing is sent.
            if (context != null) {
                Intent intent = new Intent(context.getString(R.string.location_marker_update));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // The checks run in order: no give entries returns "R", no connection returns "Z",
            // then the movement filter applies. Only a fix that passes all of them is sent.
            if (contactDatabase.contactDao().getGiveCount(this.owner) == 0) {
                return "R";
            } else if (!connected) {
                return "Z";
            } else {
                // With neither a single request nor a running schedule, nothing is sent.
                if (singleRequest || frequency != 0) {
                   // Automatic updates are skipped under 5 m of movement, or under 20 m within 5
                   // minutes of the last send. 300,000,000,000 ns is 5 minutes. A push request
                   // (singleRequest) always sends.
                   if (!singleRequest && distance < 5) {
                        // If location is unknown, distance will be equal to 20 and therefore an update will be sent
                        return "V";
                    } else if (!singleRequest && distance < Configuration.VALUE_DEFAULT_MIN_DISTANCE_UPDATE && lastUpdated + 300000000000L > tsNow) {
                        // If location is unknown, distance will be equal to 20 and therefore an update will be sent
                       return "V"; // Last update was less than 5 mins ago
                   }
                } else {
                    return "Z"; // Service not running
                }
            }

            // The parser receives the reply, and its status string becomes the result that
            // onPostExecute acts on.
            NetworkMessageParser networkMessageParser = new NetworkMessageParser();
            Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP, networkUDP, null, contextWeakReference,
                    NetworkMessage.getLocationMessage(networkSecure, owner, location.getLatitude(), location.getLongitude(), (int) location.getAccuracy()));
            return networkMessageParser.getStatus();
        }

        @Override
        protected void onPostExecute(String networkResult) {
            super.onPostExecute(networkResult);
            Context context = contextWeakReference.get();
            // Without a context there is nothing to store, but the locks are still released.
            if (context == null) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
                return;
            }
            // On "Y", the send time, position, provider and accuracy are stored for run and the
            // next UpdateLocationAsync to read back. An accuracy above the minimum is stored with
            // the minimum taken off.
            if (networkResult.equals("Y")) {
                Preferences.putLong(context, "J", tsNow);
                Preferences.putString(context, "Q", String.valueOf(location.getLatitude()));
                Preferences.putString(context, "R", String.valueOf(location.getLongitude()));
                Preferences.putString(context, "9", location.getProvider());
                float accuracy = location.getAccuracy();
                if (accuracy > Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN) {
                    accuracy -= Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN;
                }
                Preferences.putString(context, "S", String.valueOf(accuracy));
            } else if (networkResult.equals("X") || networkResult.equals("W")) {
                handler.removeCallbacksAndMessages(null);
            } else if (networkResult.equals("V")) {
                Preferences.putLong(context, "J", tsNow);
            }
            // Feedback goes only to a single request whose activity is still alive, and both "Y"
            // and "R" count as pushed.
            if (singleRequest && contactDetailsActivityWeakReference != null) {
                ContactDetailsActivity contactDetailsActivity = contactDetailsActivityWeakReference.get();
                if (contactDetailsActivity != null) {
                    switch (networkResult) {
                        case "Y":
                        case "R":
                            contactDetailsActivity.updatePushedStatus(tsNow, location.getAccuracy());
                            break;
                        case "Z":
                            Toast.makeText(contactDetailsActivity, "Connection Error", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(contactDetailsActivity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            // The locks are released last, so they cover the whole send and the handling of its
            // result.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

}
