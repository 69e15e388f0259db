package com.cybelio.android;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Runs Google sign-in for the owner and passes the result to server signup and connection.
 */
class LoginGoogle {
    private static final String TAG = "LoginGoogle";
    private MapsActivity mapsActivity;

    LoginGoogle(MapsActivity mapsActivity) {
        this.mapsActivity = mapsActivity;
    }

    /**
     * loginRequestCode is the request code for the interactive sign-in activity; its result must
     * come back to callback with a null account and the result intent.
     */
    void doLogin(int loginRequestCode) {
        // check if user (owner) has been logged before
        if (Preferences.getBoolean(mapsActivity, "8", false)) {
            mapsActivity.serverConnect(null);
            return;
        }
        // configure Google Sign in to request ID token, email and basic profile
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();
        // build a GoogleSignInClient with options specified
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mapsActivity, gso);
        // user already signed in with Google before
        if (Preferences.getBoolean(mapsActivity, "7", false)) {
            // Silently sign-in GoogleSignIn client
            // Process result of the task in callback method
            googleSignInClient.silentSignIn().addOnCompleteListener(mapsActivity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            // A failed silent sign-in clears "7" and falls back to the interactive
                            // sign-in.
                            try {
                                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                                callback(googleSignInAccount, null);
                            } catch (ApiException e) {
                                Log.w(TAG, "doLogin googleSignInClient handleSignInResult: " + e.toString());
                                Preferences.putBoolean(mapsActivity.getApplicationContext(), "7", false);
                                doLogin(loginRequestCode);
                            }
                        }
                    }
            );
        } else {
            // signout google in case there is an active user (to force user chooser), then intent
            // with GoogleSignInApi continues with startActivityForResult
            googleSignInClient.signOut();
            Intent signInIntent = googleSignInClient.getSignInIntent();
            mapsActivity.startActivityForResult(signInIntent, loginRequestCode);
        }
    }

    /**
     * Called with an account from silent sign-in, or with null plus the sign-in result intent
     * after startActivityForResult.
     */
    void callback(GoogleSignInAccount googleSignInAccount, Intent data) {
        try {
            // method invoked for both Silentsignin and signin (startActivity), so if
            // googleSignInAccount is null process intent extras without sigin for login
            if (googleSignInAccount == null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // GoogleSignIn Task.getResult throws ApiException when sign-in failed, so control
                // jumps to the catch and nothing below runs.
                googleSignInAccount = task.getResult(ApiException.class);
            }
            // create an user (owner) at server
            if (googleSignInAccount.getEmail() != null) {
                // The email is stored lowercased under "@" and later read as the owner in the
                // signup message; the raw email goes to CreateOwnerAsync.
                Preferences.putString(mapsActivity.getApplicationContext(),
                        "@", googleSignInAccount.getEmail().toLowerCase());
                new MapsActivity.CreateOwnerAsync(mapsActivity.getApplicationContext(), // API service context params
                        googleSignInAccount.getEmail(),    // useridentity
                        mapsActivity.myLatitude, mapsActivity.myLongitude, mapsActivity.myAccuracy)
                        .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
            }
            // Set even when the email is null, so the next doLogin will try a silent sign-in.
            Preferences.putBoolean(mapsActivity.getApplicationContext(), "7",
                    true);
            // generate keys when user logged successfully in GoogleSignIn API
            NetworkSecure networkSecure = new NetworkSecure(mapsActivity.getApplicationContext());
            // Keys are generated before serverConnect so the signup message can be encrypted with
            // them.
            networkSecure.generateKeys();
            // connect to server with the Google ID token
            mapsActivity.serverConnect(googleSignInAccount.getIdToken());
        } catch (Exception e) {
            Log.e(TAG, "callback error: " + e);
            Toast.makeText(mapsActivity, "Login was Unsuccessful", Toast.LENGTH_SHORT).show();
        }
    }
}
