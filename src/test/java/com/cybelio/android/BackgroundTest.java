/*
 * Drives the location foreground service and the app's FirebaseMessaging service under
 * Robolectric. Each test checks what reaches the server object, the contact and purchase
 * databases, preferences, map markers and system notifications. Helpers wrap each kind of input (a
 * service command, a network fix, an incoming data message) and each helper ends with drain before
 * a test reads results. Most tests begin with signUp and startForeground, which inserts the
 * owner's own contact row at position zero so later fixes can be seen overwriting it. Each network
 * fix first moves the main looper clock 61 s on, so the fixes in a test follow one another in call
 * order.
 */
package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Location shared in the background, and the messages from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestSupport {
    /**
     * Counts location_marker_update broadcasts seen since countMarkerUpdates ran; JUnit creates a
     * new test instance per test, so the count starts at 0 in each.
     */
    int markerUpdates;

    void countMarkerUpdates() {
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // through LocalBroadcastManager inside the app are counted; a test must call this before
        // the fixes it wants counted.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                markerUpdates++;
            }
        }, new IntentFilter(application.getString(R.string.location_marker_update)));
    }

    Contact contact(String target) throws InterruptedException {
        // A one-element array lets the lambda hand the row back, because a lambda can only capture
        // effectively final locals; the result is null when no row exists for the owner and
        // target, which the carol check in notificationsResumeAfterTheLastTimestamp relies on.
        Contact[] contact = new Contact[1];
        inBackground(() -> contact[0] = ContactDatabase.getInstance(application).contactDao().getContact(OWNER, target));
        return contact[0];
    }

    ServiceController<LocationIntentForeground> startForeground() throws InterruptedException {
        grantLocation(application);
        // The owner's own row starts at latitude 0, the value the halt test checks to show that a
        // fix was ignored.
        insertContact(OWNER, Configuration.VALUE_DEFAULT_NAME, 0, 0, 0, 0, 0);
        // Start id 1 is used here, and later commands through the returned controller use start id
        // 2.
        ServiceController<LocationIntentForeground> controller = Robolectric.buildService(LocationIntentForeground.class).create().startCommand(0, 1);
        drain();
        return controller;
    }

    /** A network fix a minute after the last, as the location updates deliver them. */
    void networkFix(double latitude, double longitude, float accuracy) throws InterruptedException {
        // Advancing 61 s, just over a minute, runs the main-looper tasks that fall due in that
        // span before the fix arrives; two calls in a row put the fixes about 61 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        simulate(application, fix("network", latitude, longitude, accuracy));
        drain();
    }

    void command(ServiceController<LocationIntentForeground> controller, int action) throws InterruptedException {
        // Reuses the running service instance, so the action picks halt, restart or stop against
        // the service's current state rather than a fresh service.
        controller.withIntent(new Intent(application, LocationIntentForeground.class).setAction(application.getString(action))).startCommand(0, 2);
        drain();
    }

    void receive(String key) throws InterruptedException {
        // A fresh service instance is built for each call; the single data entry's key picks the
        // message kind (location, notification or system in these tests) and its value is always
        // 1.
        FirebaseMessaging firebaseMessaging = Robolectric.buildService(FirebaseMessaging.class).create().get();
        // FCM delivers data messages off the main thread
        inBackground(() -> firebaseMessaging.onMessageReceived(new RemoteMessage.Builder("server@fcm").addData(key, "1").build()));
        // Callers assert right after receive returns, so drain comes last.
        drain();
    }

    @Test
    public void foregroundServiceSharesNetworkFixes() throws Exception {
        signUp();
        // Bob's row is what this test has and the next one lacks; with it the owner's fixes reach
        // the server, and without it none do.
        insertContact("bob@example.com", "Bob", 0, 1, 1.3, 103.8, 12);
        countMarkerUpdates();
        startForeground();
        networkFix(1.21, 103.61, 20);
        // The reported accuracy is the fix's accuracy plus 101: 20 becomes 121 here and 30 becomes
        // 131 below, in the server string and in the stored row alike.
        assertEquals("1.21,103.61,121", server.getLocation(OWNER));
        networkFix(1.22, 103.62, 30);
        assertEquals("1.22,103.62,131", server.getLocation(OWNER));
        assertEquals(1.22, contact(OWNER).getLatitude(), 1e-5);
        assertEquals(131, contact(OWNER).getAccuracy());
        // One marker update broadcast per accepted fix: two fixes give two updates.
        assertEquals(2, markerUpdates);
    }

    @Test
    public void nothingSentWithNobodyGivenAccessAndNetworkFixAfterGpsSkipped() throws Exception {
        signUp();
        startForeground();
        networkFix(1.21, 103.61, 20);
        // The fix is stored locally even though nothing goes to the server.
        assertEquals(1.21, contact(OWNER).getLatitude(), 1e-5);
        assertNull(server.getLocation(OWNER));

        Preferences.putString(application, "9", "gps");
        // a GPS fix sent 5 s before the next network fix
        Preferences.putLong(application, "J", (System.currentTimeMillis() + 56000) * 1000000);
        networkFix(1.5, 103.9, 20);
        // The latitude stays at 1.21, so the 1.5 fix was dropped rather than stored.
        assertEquals(1.21, contact(OWNER).getLatitude(), 1e-5);
    }

    @Test
    public void stopHaltRestartAndNetworkLoss() throws Exception {
        signUp();
        ServiceController<LocationIntentForeground> controller = startForeground();
        // While halted, the next fix leaves the owner's row at the 0 that startForeground
        // inserted.
        command(controller, R.string.location_foreground_halt);
        networkFix(1.21, 103.61, 20);
        assertEquals(0, contact(OWNER).getLatitude(), 0);
        command(controller, R.string.location_foreground_restart);
        networkFix(1.22, 103.62, 20);
        assertEquals(1.22, contact(OWNER).getLatitude(), 1e-5);

        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls every registered network callback as the system would when the network is lost;
        // fixes are ignored until onAvailable is delivered the same way below.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks())
            callback.onLost(connectivityManager.getActiveNetwork());
        networkFix(1.23, 103.63, 20);
        assertEquals(1.22, contact(OWNER).getLatitude(), 1e-5);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks())
            callback.onAvailable(connectivityManager.getActiveNetwork());
        networkFix(1.24, 103.64, 20);
        assertEquals(1.24, contact(OWNER).getLatitude(), 1e-5);

        // below Android O the connectivity receiver asks the service to halt on a lost network
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // The receiver is called directly with no active network, so its reaction can be read from
        // the next started service.
        new LocationIntentConnectivity().onReceive(application, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(application.getString(R.string.location_foreground_halt), shadowOf(application).getNextStartedService().getAction());

        command(controller, R.string.location_foreground_stop);
        // The stop command makes the service stop itself instead of being destroyed through the
        // controller.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void updatesWaitForPermissionAndEndWithTheService() throws Exception {
        signUp();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Started without the location grant and without the owner row that startForeground would
        // insert.
        ServiceController<LocationIntentForeground> controller = Robolectric.buildService(LocationIntentForeground.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s without permission, no network-provider PendingIntent is registered.
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty());
        grantLocation(application);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Once permission is granted, another 61 s of main-looper time is enough for the service
        // to register network updates without a new start command.
        assertFalse(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty());

        // destroyed by the system: the updates end with the service
        controller.destroy();
        // The registrations are removed by destroy alone, without any stop command.
        assertTrue(shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void reLoginAnswerStopsTheService() throws Exception {
        // signed up here, but unknown to the server
        Preferences.putString(application, "@", OWNER);
        // signUp is skipped here, and the owner, keys and flag are set by hand instead.
        new NetworkSecure(application).generateKeys();
        Preferences.putBoolean(application, "8", true);
        insertContact("bob@example.com", "Bob", 0, 1, 1.3, 103.8, 12);
        startForeground();
        networkFix(1.21, 103.61, 20);
        // The server's answer to the first fix leads the app to start the service with the stop
        // action.
        assertEquals(application.getString(R.string.location_foreground_stop), shadowOf(application).getNextStartedService().getAction());
    }

    @Test
    public void locationRequestSendsOneFix() throws Exception {
        signUp();
        grantLocation(application);
        insertContact(OWNER, Configuration.VALUE_DEFAULT_NAME, 0, 0, 0, 0, 0);
        insertContact("bob@example.com", "Bob", 0, 1, 1.3, 103.8, 12);
        // The location request arrives before any fix, and the GPS fix simulated next is the one
        // that gets sent.
        receive("location");
        // an accuracy above 101 reads as a flagged fix: it is sent as it is, and stored without the 101
        simulate(application, fix("gps", 1.4, 103.7, 107));
        drain();
        // The accuracy 107 is sent unchanged, unlike the network fixes above, which gain 101.
        assertEquals("1.4,103.7,107", server.getLocation(OWNER));
        assertEquals("6.0", Preferences.getString(application, "S", null));
        assertEquals("1.4", Preferences.getString(application, "Q", null));
    }

    @Test
    public void notificationMessageAppliesServerRecords() throws Exception {
        signUp();
        loadPurchases();
        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        insertContact("dave@example.com", "Dave", 0, 1, 1.29, 103.79, 40);
        inBackground(() -> NotificationDatabase.getInstance(application).notificationDao().insert(
                new Notification(OWNER, "bob@example.com", "SG9tZQ==", "Bob", "1.3", "103.8", 1, 0, 0)));
        // The map is open while the message arrives, so the marker checks show how it reacts live.
        MapsActivity mapsActivity = start(MapsActivity.class);
        assertNotNull(MapsActivityTest.marker(map(mapsActivity), "Bob"));

        receive("notification");
        // Carol gains a marker and Bob loses his, matching Bob's obtained access falling to 0
        // below.
        assertNotNull(MapsActivityTest.marker(map(mapsActivity), "Carol"));
        assertNull(MapsActivityTest.marker(map(mapsActivity), "Bob"));
        // 1.304f is a float, and the 1e-5 tolerance absorbs its rounding.
        assertEquals(1.304f, contact("carol@example.com").getLatitude(), 1e-5);
        assertEquals(0, contact("bob@example.com").getObtainedAccess());
        assertEquals(0, contact("dave@example.com").getGiveAccess());
        int[] paidSlots = new int[1];
        // The time is milliseconds times 1,000,000, the same nanosecond scale used for the
        // preference set in nothingSentWithNobodyGivenAccessAndNetworkFixAfterGpsSkipped.
        inBackground(() -> paidSlots[0] = PurchaseDatabase.getInstance(application).purchaseDao().getPaidSlots(OWNER, System.currentTimeMillis() * 1000000));
        assertEquals(3, paidSlots[0]);
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text extra of the system notification posted under id 3999.
        assertEquals("Bob has arrived Home", shadowOf(notificationManager).getNotification(3999).extras.getString("android.text"));
        assertEquals(16, Preferences.getLong(application, "K", 0));
    }

    @Test
    public void notificationsResumeAfterTheLastTimestamp() throws Exception {
        signUp();
        insertContact("bob@example.com", "Bob", 1, 0, 1.3, 103.8, 12);
        // Starting from 12 instead of 0, this run ends at 15, while
        // notificationMessageAppliesServerRecords reaches 16 from 0.
        Preferences.putLong(application, "K", 12);
        receive("notification");
        // the grant (11) and the lost access (12) were applied before
        assertNull(contact("carol@example.com"));
        assertEquals(1, contact("bob@example.com").getObtainedAccess());
        assertEquals(15, Preferences.getLong(application, "K", 0));
    }

    @Test
    public void systemMessageStoresMinimumVersion() throws Exception {
        signUp();
        receive("system");
        assertEquals("1.4.0", Preferences.getString(application, "q", null));
        assertEquals(4102444800000L, Preferences.getLong(application, "p", 0));
    }

    @Test
    public void newTokenIsStoredSentAndRefusalClearsSignedUp() throws Exception {
        // One service instance handles both token updates.
        FirebaseMessaging firebaseMessaging = Robolectric.buildService(FirebaseMessaging.class).create().get();
        signUp();
        // Called on the test thread, unlike receive, which hands messages to a background thread.
        firebaseMessaging.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", Preferences.getString(application, "H", null));
        assertEquals("fcm-token-2", server.getFcmToken(OWNER));
        assertTrue(Preferences.getBoolean(application, "8", false));

        // an owner signed up here but unknown to the server
        Preferences.putString(application, "@", "zed@example.com");
        // The same hand-set state as reLoginAnswerStopsTheService, here for an owner the server
        // does not know.
        new NetworkSecure(application).generateKeys();
        Preferences.putBoolean(application, "8", true);
        firebaseMessaging.onNewToken("fcm-token-3");
        // The server's refusal of the token flips both flags: one cleared, the other set.
        assertFalse(Preferences.getBoolean(application, "8", true));
        assertTrue(Preferences.getBoolean(application, "7", false));
    }
}
