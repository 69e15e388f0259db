/*
 * Keeps location tracking alive as a foreground service. onCreate posts an ongoing notification
 * that opens MapsActivity with its parent stack, then creates and starts a LocationIntentRunnable.
 * Connectivity is watched so the runnable halts when the network is lost and resumes when it
 * returns. onStartCommand maps the stop, halt and restart actions onto the runnable, and a
 * frequency preference "3" of 0 also stops the service. onDestroy halts the runnable and undoes
 * whichever connectivity registration the SDK level chose.
 */
package com.cybelio.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class LocationIntentForeground extends Service {
    private static final String TAG = "LocationIForeground";
    /**
     * startForeground needs a non-zero notification id.
     */
    private static final int NOTIFICATION_ID = 238;
    private static final int REQUEST_CODE = 989;

    LocationIntentConnectivity locationIntentConnectivity;
    LocationIntentRunnable locationIntentRunnable;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MapsActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is TAG, and the builder below uses the same id, so the two must stay
            // equal. VISIBILITY_SECRET keeps the notification off the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(TAG, getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        // setWhen(0) and setOngoing(true) give a notification with no shown time that the user
        // cannot swipe away.
        startForeground(NOTIFICATION_ID,
                new NotificationCompat.Builder(getApplicationContext(), TAG)
                        .setContentTitle(getText(R.string.app_name))
                        .setContentText(getString(R.string.location_foreground_text))
                        .setSmallIcon(R.mipmap.ic_main)
                        .setWhen(0)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .build());

        // The runnable is created before any connectivity registration, because both callbacks
        // below dereference it.
        locationIntentRunnable = new LocationIntentRunnable(this);
        locationIntentRunnable.StartRunnable();
        // Pause updates on loss of connection. Resume on connection

        locationIntentConnectivity = new LocationIntentConnectivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(android.net.Network network) {
                    locationIntentRunnable.StartRunnable(); // Does nothing if already running
                    super.onAvailable(network);
                }

                @Override
                public void onLost(android.net.Network network) {
                    locationIntentRunnable.HaltRunnable();
                    super.onLost(network);
                }
            };
            // On O and above a default network callback is used; below, the connectivity broadcast
            // receiver is registered, and onDestroy must undo the same choice. The callback runs on
            // this main thread, as the runnable's handler does.
            connectivityManager.registerDefaultNetworkCallback(networkCallback, new Handler());
        } else
            registerReceiver(locationIntentConnectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop action, or a saved frequency of 0, stops the service whatever else was asked.
        // START_NOT_STICKY keeps the system from recreating it.
        if ((intent != null && intent.getAction() != null && intent.getAction().equals(getString(R.string.location_foreground_stop))) ||
                Preferences.getInteger(getApplicationContext(), "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS) == 0) {
            locationIntentRunnable.HaltRunnable();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Halt removes the updates but leaves the service in the foreground. Restart halts first,
        // which clears isRunning, so the following start requests updates again at the current
        // frequency.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(getString(R.string.location_foreground_halt)))
            locationIntentRunnable.HaltRunnable();
        else
            if (intent != null && intent.getAction() != null && intent.getAction().equals(getString(R.string.location_foreground_restart))) {
                locationIntentRunnable.HaltRunnable();
                locationIntentRunnable.StartRunnable();
            } else
                locationIntentRunnable.StartRunnable();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates and queued callbacks are removed before the connectivity registration is undone.
        locationIntentRunnable.HaltRunnable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else
            unregisterReceiver(locationIntentConnectivity);
    }
}
