package com.cybelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and sign-in, and the map markers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends AppTestSupport {

    /**
     * Returns the first marker whose title equals the given one, or null if none does; title must
     * not be null, and markers with no title never match.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    @Test
    public void signInShowsOwnerMarkerAndStartsLocationService() throws Exception {
        // The token arrives before sign-in, so sign-in has a token to send.
        Robolectric.buildService(FirebaseMessaging.class).create().get().onNewToken("fcm-token-1");
        grantLocation(application);
        MapsActivity mapsActivity = start(MapsActivity.class);
        // A GPS fix arrives before sign-in, and the owner's marker later shows its latitude 1.31
        // and accuracy 9.
        simulate(mapsActivity, fix("gps", 1.31, 103.81, 9));
        drain();
        answerSignIn(mapsActivity, "Alice@Example.com", "google-token");
        drain();

        assertTrue(Preferences.getBoolean(application, "8", false));
        assertEquals(OWNER, Preferences.getString(application, "@", null));
        assertEquals("fcm-token-1", server.getFcmToken(OWNER));
        Marker owner = marker(map(mapsActivity), Configuration.VALUE_DEFAULT_NAME);
        // The tag is target#accuracy, and the GPS accuracy 9 is kept as it is.
        assertEquals(OWNER + "#9", owner.getTag());
        assertEquals(1.31, owner.getPosition().latitude, 1e-5);
        // Only the owner's marker is shown, since no contacts were inserted.
        assertEquals(1, map(mapsActivity).getMarkers().size());
        assertEquals(LocationIntentForeground.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        // while the map is in front, LocationIntent's network updates move the owner's marker
        simulate(mapsActivity, fix("network", 1.32, 103.82, 20));
        drain();
        assertEquals(1.32, owner.getPosition().latitude, 1e-5);
        // The network fix with accuracy 20 shows as 121, the same 101 added that the server
        // strings in BackgroundTest show.
        assertEquals(OWNER + "#121", owner.getTag());
    }

    @Test
    public void signInWithoutAccountStaysSignedOut() throws Exception {
        Preferences.putString(application, "H", "fcm-token-1");
        MapsActivity mapsActivity = start(MapsActivity.class);
        answerSignIn(mapsActivity, null, null);
        drain();
        assertNull(Preferences.getString(application, "@", null));
        // A null account leaves no owner stored and no service started.
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void missingFcmTokenIsConnectionError() throws Exception {
        // No token preference is set, unlike in the tests around it.
        MapsActivity mapsActivity = start(MapsActivity.class);
        answerSignIn(mapsActivity, OWNER, "google-token");
        drain();
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.getBoolean(application, "8", false));
    }

    @Test
    public void refusedGoogleTokenAsksForInteractiveSignInAgain() throws Exception {
        Preferences.putString(application, "H", "fcm-token-1");
        MapsActivity mapsActivity = start(MapsActivity.class);
        answerSignIn(mapsActivity, OWNER, "expired-google-token");
        drain();
        assertFalse(Preferences.getBoolean(application, "7", true));
        assertNotNull(signInRequest(mapsActivity));
    }

    @Test
    public void failedSilentSignInFallsBackToInteractive() throws Exception {
        Preferences.putString(application, "H", "fcm-token-1");
        // signed in with Google before, but that session is gone
        Preferences.putString(application, "@", OWNER);
        Preferences.putBoolean(application, "7", true);
        MapsActivity mapsActivity = start(MapsActivity.class);
        // Checked right after start without drain, so the silent attempt has already failed by the
        // time start returns.
        assertFalse(Preferences.getBoolean(application, "7", true));
        assertNotNull(signInRequest(mapsActivity));
    }

    @Test
    public void reLoginAnswerSignsInSilentlyAgain() throws Exception {
        Preferences.putString(application, "H", "fcm-token-1");
        MapsActivity mapsActivity = start(MapsActivity.class);
        // the stand-in answers carol's first signup with the re-login pattern
        answerSignIn(mapsActivity, "carol@example.com", "google-token");
        drain();
        // No interactive request is left, and the flag and server token below show that the second
        // sign-in went through.
        assertNull(signInRequest(mapsActivity));
        assertTrue(Preferences.getBoolean(application, "8", false));
        assertEquals("fcm-token-1", server.getFcmToken("carol@example.com"));
    }

    @Test
    public void signedUpOwnerConnectsWithoutSignup() throws Exception {
        signUp();
        MapsActivity mapsActivity = start(MapsActivity.class);
        assertNull(signInRequest(mapsActivity));
        assertEquals(LocationIntentForeground.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void contactMarkersFollowBroadcastsAndClicks() throws Exception {
        signUp();
        insertContact("bob@example.com", "Bob", 1, 0, 1.30, 103.80, 12);
        MapsActivity mapsActivity = start(MapsActivity.class);
        GoogleMap map = map(mapsActivity);
        Marker bob = marker(map, "Bob");
        // Contact markers carry the stored accuracy 12 unchanged.
        assertEquals("bob@example.com#12", bob.getTag());

        map.click(bob);
        // A click raises the marker to z-index 1 and draws a circle at its position, with the
        // accuracy as the radius.
        assertEquals(1, bob.getZIndex(), 0);
        assertEquals(1.30, map.getCircles().get(0).getCenter().latitude, 1e-5);
        assertEquals(12, map.getCircles().get(0).getRadius(), 0);

        // The remove broadcast names the target under extra T, and both the marker and its circle
        // go.
        Intent remove = new Intent(mapsActivity.getString(R.string.location_marker_remove)).putExtra("T", "bob@example.com");
        LocalBroadcastManager.getInstance(mapsActivity).sendBroadcast(remove);
        drain();
        assertNull(marker(map, "Bob"));
        assertTrue(map.getCircles().isEmpty());
    }
}
