/*
 * Base for Robolectric tests. Before each test it starts a StandInServer from the server key and
 * data files and points the free hostname and server public key settings at it; after each test it
 * waits for background work, closes the server and resets static state of the listed app classes.
 * Tests drive the app through signUp, insertContact, the location and sign-in helpers and start,
 * with drain as the point where the app's executors and main looper have settled.
 */
package com.cybelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helper: the stand-in server on 127.0.0.1 with the settings pointing at it, static state
 * reset between tests, and a wait for the app's background work.
 */
public abstract class AppTestSupport {
    static final String OWNER = "alice@example.com";
    StandInServer server;
    Application application;

    @Before
    public void startServer() throws Exception {
        application = RuntimeEnvironment.getApplication();
        server = new StandInServer(Paths.get("stubs/server-key.txt"), Paths.get("stubs/server-data.txt"), Configuration.VALUE_FREE_PORT);
        // commit, not apply, so the settings are written before the test body starts the app.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(Configuration.TOKEN_HOSTNAME_FREE, "127.0.0.1")
                .putString(NetworkSecure.SETTING_SERVER_PUBLIC_KEY, server.publicKey64).commit();
    }

    @After
    public void stopServer() throws Exception {
        // Drains first so no task is still using the server or a database while they are closed
        // and nulled below.
        drain();
        server.close();
        // Every non-final static field of these classes is reset, so database singletons, handlers
        // and running chains are rebuilt by the next test.
        for (Class<?> type : new Class<?>[]{ContactDatabase.class, NotificationDatabase.class, PurchaseDatabase.class,
                RewardDatabase.class, LoginServer.class, LocationIntentRunnable.class, LocationRetrievalRunnable.class,
                PurchaseRunnableValidate.class, PurchaseRunnableConsume.class, GoogleSignIn.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // An open Room database is closed before its field is cleared, releasing the
                    // file.
                    if (field.get(null) instanceof androidx.room.RoomDatabase) ((androidx.room.RoomDatabase) field.get(null)).close();
                    // boolean statics go back to false; all others are set to null.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /** Gives the stand-in server the purchase history and purchase notification of the tests. */
    void loadPurchases() throws Exception {
        server.load(Paths.get("src/test/resources/server-purchases.txt"));
    }

    /** Lets the app's tasks, replies and main-thread work run until nothing is left. */
    static void drain() throws InterruptedException {
        // Both the app's own pool and AsyncTask's default pool are watched, since tasks run on
        // either.
        ThreadPoolExecutor[] pools = {MapsActivity.threadPoolExecutor, (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
        int quiet = 0;
        // Ends after three quiet rounds in a row or after 500 rounds of at least 20 ms, about 10
        // s; any busy round resets the count. Example: busy, quiet, quiet, busy, quiet, quiet,
        // quiet stops after round 7.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools)
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            // The looper state is read before idle runs it, so pending main-thread work makes this
            // round busy even though idle then clears it; that work may start tasks the next round
            // sees.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** The signed-in owner, as LoginGoogle stores it, with a secret key the stand-in knows. */
    void signUp() throws Exception {
        Preferences.putString(application, "H", "fcm-token-1");
        Preferences.putString(application, "@", OWNER);
        NetworkSecure networkSecure = new NetworkSecure(application);
        // Keys must exist before the signup message is built from this NetworkSecure.
        networkSecure.generateKeys();
        NetworkMessageParser parser = new NetworkMessageParser();
        // Sends the signup on the test thread to the StandInServer set up in startServer; "8" is
        // set only after sendAndReceive returns.
        Network.sendAndReceive(networkSecure, parser, new NetworkTCP(application), null, "TCP", new java.lang.ref.WeakReference<Context>(application),
                NetworkMessage.getSignupMessageInBytes(networkSecure, OWNER, "google-token", "fcm-token-1"));
        Preferences.putBoolean(application, "8", true);
    }

    /** Runs database work off the main thread, as the app's tasks do. */
    static void inBackground(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    /** A contact row of the owner's, connected, with the given access and location. */
    void insertContact(String target, String name, long obtainedAccess, long giveAccess, double latitude, double longitude, int accuracy) throws InterruptedException {
        // All three writes run on one separate thread and finish before this method returns.
        inBackground(() -> {
            ContactDao contactDao = ContactDatabase.getInstance(application).contactDao();
            contactDao.insert(new Contact(name, target, OWNER));
            // The location time is current milliseconds times 1,000,000, a nanosecond value: 1,000
            // ms becomes 1,000,000,000.
            contactDao.updateObtainedAccessWithLocation(OWNER, target, obtainedAccess, System.currentTimeMillis() * 1000000,
                    (float) latitude, (float) longitude, accuracy);
            contactDao.updateGiveAccess(OWNER, target, giveAccess);
        });
    }

    static void grantLocation(Context context) {
        // Grants fine location and enables both the GPS and network providers on the shadow, so
        // location code sees them available.
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    static android.location.Location fix(String provider, double latitude, double longitude, float accuracy) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Wall time and elapsed realtime are both set to now, so the fix looks fresh to code
        // checking either.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void simulate(Context context, android.location.Location location) {
        // Delivers the fix to listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The Google sign-in screen the activity started, or null. */
    static Intent signInRequest(Activity activity) {
        // Takes started-for-result intents off the shadow's queue in order; those before the
        // sign-in request are consumed and lost to later checks.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (started.requestCode == Configuration.VALUE_SIGNIN_REQUEST) return started.intent;
        return null;
    }

    /** The sign-in screen's answer for an account, as Google sign-in would return it. */
    static void answerSignIn(Activity activity, String email, String idToken) {
        Intent data = new Intent();
        // A null email leaves both extras out, giving an OK result with no account.
        if (email != null) data.putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
        shadowOf(activity).receiveResult(signInRequest(activity), Activity.RESULT_OK, data);
    }

    /** The map the MapView handed to MapsActivity. */
    static GoogleMap map(MapsActivity mapsActivity) {
        GoogleMap[] map = new GoogleMap[1];
        // map[0] is set only if getMapAsync calls back before returning; a later callback leaves
        // the result null.
        mapsActivity.mapView.getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    static <T extends Activity> T start(Class<T> type) throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible; drain then lets the work they
        // started finish.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        drain();
        return controller.get();
    }
}
