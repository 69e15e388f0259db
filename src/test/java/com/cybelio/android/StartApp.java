package com.cybelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the hosts' part only. It runs the stand-in server, points the settings at it,
 * starts MapsActivity, gives it an FCM token, location permission, a location fix and the sign-in
 * result for the email in -Demail (default alice@example.com), lets the app run, then prints what
 * the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {
    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", OWNER);
        Robolectric.buildService(FirebaseMessaging.class).create().get().onNewToken("fcm-token-start");
        grantLocation(application);
        MapsActivity mapsActivity = start(MapsActivity.class);
        simulate(mapsActivity, fix("gps", 1.2966, 103.7764, 8));
        drain();
        answerSignIn(mapsActivity, email, "google-token-start");
        drain();

        System.out.println("Signed up: " + Preferences.getBoolean(mapsActivity, "8", false) + " as " + Preferences.getString(mapsActivity, "@", null));
        for (Marker marker : map(mapsActivity).getMarkers())
            System.out.println("Marker " + marker.getTitle() + " at " + marker.getPosition().latitude + "," + marker.getPosition().longitude + " tag " + marker.getTag());
        // Takes the first started service from Robolectric's queue, or null if none was started.
        System.out.println("Location service started: " + shadowOf(application).getNextStartedService());

        View view = mapsActivity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and FileOutputStream throws if
        // target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
