/*
 * Runs location retrieval as a foreground service. onCreate posts the ongoing notification and
 * builds a LocationRetrievalRunnable. Each start command then either restarts that runnable's
 * schedule at the stored frequency or stops the service.
 */
package com.cybelio.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class LocationRetrievalForeground extends Service {
    static final String TAG = "LocationRetrievalFore";
    LocationRetrievalRunnable locationRetrievalRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MapsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Tapping the notification opens MapsActivity with its parent stack behind it.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from Android O on; the channel id is TAG, the same id the builder
        // uses below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(TAG, getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Keeps the notification off the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), TAG)
                .setContentTitle(getText(R.string.app_name))
                .setContentText("Location Service")
                .setSmallIcon(R.mipmap.ic_main)
                .setWhen(0)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Called in onCreate, so the service is in the foreground before any start command runs.
        startForeground(Configuration.VALUE_NOTIFICATION_ID, notification);

        // Passing this service lets the runnable stop it at once when the stored frequency is 0.
        locationRetrievalRunnable = new LocationRetrievalRunnable(this, getApplicationContext(), false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int freq = Preferences.getInteger(getApplicationContext(), "3", Configuration.VALUE_SETTING_FREQUENCY_DEFAULT_MILLIS);
        // A zero frequency or the stop action halts scheduling, leaves the foreground and stops
        // the service with no restart. Any other start reruns retrieval now at the stored
        // frequency.
        if (freq == 0 || (intent != null && intent.getAction() != null && intent.getAction().equals(Configuration.VALUE_LOCATION_RETRIEVAL_STOP))) {
            locationRetrievalRunnable.resetFrequency(0);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else {
            locationRetrievalRunnable.resetFrequency(freq);
        }
        // Uses Service's default return, a sticky restart.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
