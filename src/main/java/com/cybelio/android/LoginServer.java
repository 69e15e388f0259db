/*
 * Runs the server signup exchange in the background and reports the reply back to MapsActivity.
 * The process-wide instance's connect either returns at once when preference "8" marks an earlier
 * successful signup, or starts a LoginAsync. That task builds a signup message from the stored
 * owner email, the stored push token and the passed token, and sends it with
 * Network.sendAndReceive. Its onPostExecute then turns the parser status into preference writes
 * and activity calls.
 */
package com.cybelio.android;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class LoginServer {
    private static final String TAG = "LoginServer";

    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still share one
     * object.
     */
    private static LoginServer loginServer;
    /**
     * The last task started. connect keeps it so it can tell whether a signup is still in flight.
     */
    private LoginAsync loginAsync;

    static synchronized LoginServer getInstance() {
        if (loginServer == null) {
            loginServer = new LoginServer();
        }
        return loginServer;
    }

    /**
     * Must run on the main thread, because LoginAsync's constructor changes a view and an
     * AsyncTask is started from here. A null token means no request is sent (see doInBackground).
     */
    void connect(MapsActivity mapsActivity, String token) {
        // check if user (owner) has been logged before
        if (Preferences.getBoolean(mapsActivity, "8", false)) {
            mapsActivity.serverConnected();
            return;
        }
        // ensure only one thread with send and receive tcp connection
        if (loginAsync != null && loginAsync.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // create a thread to execute a send and receive on TCP connection with server
        loginAsync = new LoginAsync(mapsActivity, token);
        loginAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }

    /**
     * Keeps the activity only through weak references, so a pending network call does not keep a
     * destroyed activity alive.
     */
    static class LoginAsync extends AsyncTask<Void, Void, Boolean> {
        WeakReference<MapsActivity> mapsActivityWeakReference;
        WeakReference<Context> contextWeakReference;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        NetworkMessageParser networkMessageParser;
        String owner;
        String fcmToken;
        String token;

        LoginAsync(MapsActivity mapsActivity, String userToken) {
            mapsActivityWeakReference = new WeakReference<>(mapsActivity);
            contextWeakReference = new WeakReference<>(mapsActivity.getApplicationContext());

            Context context = mapsActivity.getApplicationContext();
            networkSecure = new NetworkSecure(context);
            // The owner is the lowercased email that LoginGoogle.callback stores under "@". It
            // stays null if sign-in gave no email.
            owner = Preferences.getString(context, "@", null);
            fcmToken = Preferences.getString(context, "H", null);
            token = userToken;
            networkTCP = new NetworkTCP(context);
            networkMessageParser = new NetworkMessageParser();

            // The progress bar is shown on the calling thread and hidden again in onPostExecute.
            mapsActivity.findViewById(R.id.maps_progressbarTop).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            byte[] message;
            boolean success = false;

            // Without both tokens nothing is sent and success stays false. The parser also keeps
            // the "Z" status set by its constructor, so onPostExecute shows "Connection Error".
            if (token != null && fcmToken != null) {
                message = NetworkMessage.getSignupMessageInBytes(networkSecure, owner, token, fcmToken);
                // Besides filling the parser, sendAndReceive rewrites preferences "8" and "7" for
                // "W" and "X" replies before onPostExecute runs.
                success = Network.sendAndReceive(networkSecure, networkMessageParser, networkTCP,
                        null, "TCP", contextWeakReference, message);
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            MapsActivity mapsActivity = mapsActivityWeakReference.get();
            // With the activity gone the reply is discarded. Preference writes already made in the
            // background remain.
            if (mapsActivity == null) {
                return;
            }
            Context context = mapsActivity.getApplicationContext();
            mapsActivity.findViewById(R.id.maps_progressbarTop).setVisibility(View.GONE);

            // interpret response from server
            switch (networkMessageParser.getStatus()) {
                case "V": // success signup action
                    if (token != null) {
                        // Setting "8" makes later calls to connect here and to LoginGoogle.doLogin
                        // skip the network. "1" records the moment in epoch milliseconds.
                        Preferences.putBoolean(context, "8", true);
                        Preferences.putLong(context, "1", System.currentTimeMillis());
                    }
                    // The free-user count comes from the reply's "C" attribute. It is 0 when the
                    // attribute is absent, because parse resets it.
                    Preferences.putInteger(context, "C",
                            networkMessageParser.getFreeUsers());
                    mapsActivity.serverConnected();
                    break;
                case "X": // OP_RE_LOGIN
                    // invoke again login to refresh login token at server
                    mapsActivity.serverDisconnect(true);
                    break;
                case "Z": // OP_ERROR
                    Toast.makeText(mapsActivity.getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                    break;
                case "W": // OP_RE_GOOGLE
                    // Here sendAndReceive has cleared both "8" and "7", so the next doLogin takes
                    // the interactive Google sign-in path.
                    mapsActivity.serverDisconnect(false);
                    break;
                // Network sets "Q" when a reply is empty, fails to decrypt or decrypts to nothing.
                // Any status not matched above also lands here.
                case "Q": // packet error status from Network.parse
                default:
                    Toast.makeText(mapsActivity.getApplicationContext(), "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
