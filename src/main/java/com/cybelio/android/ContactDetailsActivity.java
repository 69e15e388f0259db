package com.cybelio.android;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

/**
 * Shows one contact from the extras ContactsExpandableActivity puts in; the contact can be deleted,
 * or sent the owner's location at once. A deletion returns the target in extra "6".
 */
public class ContactDetailsActivity extends AppCompatActivity {
    static final String TAG = "ContactDetails";
    String owner;
    String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.contact_details);

        Intent intent = getIntent();
        owner = intent.getStringExtra("@");
        target = intent.getStringExtra("T");
        String name = intent.getStringExtra("B");
        ((TextView) findViewById(R.id.contact_details_name)).setText(name != null ? name : "");
        ((TextView) findViewById(R.id.contact_details_email)).setText(target);

        String status;
        if (intent.getLongExtra("Z", 0) != 0)
            status = "Blocked";
        else if (!intent.getBooleanExtra("2", false))
            status = "Disconnected";
        else
            status = intent.getBooleanExtra("W", false) ? "Active" : "Inactive";
        ((TextView) findViewById(R.id.contact_details_status)).setText(status);

        long locationUpdated = intent.getLongExtra("X", 0);
        if (locationUpdated > 0)
            ((TextView) findViewById(R.id.contact_details_location)).setText("Location " +
                    DateFormat.getDateTimeInstance().format(new Date(locationUpdated / Configuration.VALUE_MILLIS2NANO)) +
                    " (" + getAccuracy(intent.getIntExtra("S", 0)) + " m)");

        findViewById(R.id.contact_details_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteContactAsync(ContactDetailsActivity.this).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
            }
        });
        findViewById(R.id.contact_details_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location.getFusedLocation(ContactDetailsActivity.this, getApplicationContext(), null, null, new LocationUpdate() {
                    @Override
                    public void onLocationUpdate(android.location.Location location, PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock, boolean connected) {
                        new LocationRetrievalRunnable.UpdateLocationAsync(getApplicationContext(), location, wakeLock, wifiLock,
                                ContactDetailsActivity.this, true, connected).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                    }
                }, true);
            }
        });
    }

    /**
     * Accuracy without the +101 offset that marks a non-GPS fix.
     */
    private static int getAccuracy(float accuracy) {
        return (int) (accuracy > Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN
                ? accuracy - Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN : accuracy);
    }

    void updatePushedStatus(long ts, float accuracy) {
        ((TextView) findViewById(R.id.contact_details_pushed)).setText("Pushed " +
                DateFormat.getDateTimeInstance().format(new Date(ts / Configuration.VALUE_MILLIS2NANO)) + " (" + getAccuracy(accuracy) + " m)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(menuItem);
    }

    private static class DeleteContactAsync extends AsyncTask<Void, Void, String> {
        WeakReference<ContactDetailsActivity> contactDetailsActivityWeakReference;
        WeakReference<Context> contextWeakReference;
        ContactDatabase contactDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        String owner;
        String target;

        DeleteContactAsync(ContactDetailsActivity contactDetailsActivity) {
            Context context = contactDetailsActivity.getApplicationContext();
            contactDetailsActivityWeakReference = new WeakReference<>(contactDetailsActivity);
            contextWeakReference = new WeakReference<>(context);
            contactDatabase = ContactDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            owner = contactDetailsActivity.owner;
            target = contactDetailsActivity.target;
        }

        @Override
        protected String doInBackground(Void... voids) {
            NetworkMessageParser recvMessage = new NetworkMessageParser();
            if (Network.sendAndReceive(networkSecure, recvMessage, networkTCP, null, "TCP", contextWeakReference,
                    NetworkMessage.getDeleteContactMessage(networkSecure, owner, target))
                    && recvMessage.getStatus().equals("Y"))
                contactDatabase.contactDao().updateContactDelete(owner, target);
            return recvMessage.getStatus();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ContactDetailsActivity contactDetailsActivity = contactDetailsActivityWeakReference.get();
            if (contactDetailsActivity == null)
                return;
            switch (result) {
                case "Y":
                    Intent intent = new Intent();
                    intent.putExtra("6", target);
                    contactDetailsActivity.setResult(RESULT_OK, intent);
                    contactDetailsActivity.finish();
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
}
