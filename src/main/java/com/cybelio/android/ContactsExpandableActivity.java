/*
 * Shows the signed-in owner's contacts in an expandable list, split by a bottom navigation bar
 * into four tabs (all, give, obtained, block), and lets the user add a contact by email or refresh
 * a tab from the server. Selecting a tab runs LoadContactAsync, which reads the local contact
 * database off the UI thread and hands active and inactive lists to notifyAdapter. Refreshing runs
 * RefreshContactsTabAsync, which rewrites that tab's column from the server reply and then starts
 * one RefreshContactAsync per contact needing a name; that task also saves a thumbnail. The tasks
 * read the shared selectedId field to decide whether re-selecting the tab, and so reloading the
 * list, is still wanted. Each task holds the activity weakly and skips UI work once it is gone.
 */
package com.cybelio.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsExpandableActivity extends AppCompatActivity{
    /**
     * Log tag, also used by the nested RefreshContactAsync.
     */
    static final String TAG = "ContactsExpandable";

    ContactsExpandableAdapter contactsExpandableAdapter;
    /**
     * The tab currently chosen in the bottom navigation; boxed so onCreate can detect the unset
     * case and default to all contacts. The async tasks compare against it to tell whether the
     * user has left the tab they started from.
     */
    Integer selectedId;
    /**
     * Set in onCreateOptionsMenu and null until then, so the tab listener checks it before
     * toggling the add and refresh items.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.contacts_expandable);
        contactsExpandableAdapter = new ContactsExpandableAdapter(this);
        ExpandableListView expandableListView = findViewById(R.id.contacts_expandable);
        expandableListView.setAdapter(contactsExpandableAdapter);
        expandableListView.setOnChildClickListener(listener());
        // The progress overlay starts hidden; each tab selection shows it and LoadContactAsync
        // hides it when loading completes.
        final View progressBarLayout = findViewById(R.id.contacts_progressbar_layout);
        progressBarLayout.setVisibility(View.GONE);
        BottomNavigationView navigation = findViewById(R.id.contacts_navigation);
        // This listener is the only path that loads contacts into the list; onCreateOptionsMenu,
        // onResume and the refresh tasks trigger it by calling setSelectedItemId.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                progressBarLayout.setVisibility(View.VISIBLE);
                // Add is offered only on the all tab; the other three tabs offer refresh instead.
                if(item.getItemId() == R.id.contacts_all) {
                    if(menu != null) {
                        menu.findItem(R.id.contacts_add).setVisible(true);
                        menu.findItem(R.id.contacts_refresh).setVisible(false);
                    }
                } else {
                    // R.id.contacts_give, R.id.contacts_obtained, R.id.contacts_block
                    if(menu != null) {
                        menu.findItem(R.id.contacts_add).setVisible(false);
                        menu.findItem(R.id.contacts_refresh).setVisible(true);
                    }
                }
                // Stored before the load starts so tasks finishing later can compare their own tab
                // against it.
                selectedId = item.getItemId();
                new LoadContactAsync(ContactsExpandableActivity.this, item.getItemId()).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                return true;
            }
        });
        // Default tab when nothing is chosen yet; onCreateOptionsMenu then selects it, which fires
        // the listener and performs the first load.
        if(selectedId == null)selectedId = R.id.contacts_all;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen.
                finish();
                break;
            case R.id.contacts_add:
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                final EditText inputEmail = new EditText(this);
                inputEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                inputEmail.setHint("address@example.com");
                inputEmail.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorValue));
                layout.addView(inputEmail);

                // The positive button gets a null listener here and a real one in onShow, so a
                // failed validation can show an error on the field without the dialog closing
                // itself.
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(layout)
                        .setTitle("Add New Contact")
                        .setPositiveButton("Add", null)
                        .setNegativeButton("Cancel", null)
                        .create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Empty input and a malformed address get distinct errors on the
                                // field; only a value matching Patterns.EMAIL_ADDRESS is added,
                                // and only then is the dialog dismissed.
                                String email = inputEmail.getText().toString();
                                if(email.length() == 0)
                                    inputEmail.setError("Email cannot be empty.");
                                else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                                    inputEmail.setError("Invalid email address.");
                                else {
                                    // The new contact has the typed email as target and the stored
                                    // "@" preference as owner; AddContactAsync checks for an
                                    // existing row and then fetches the name.
                                    new AddContactAsync(ContactsExpandableActivity.this,
                                            new Contact(null, email,
                                                    Preferences.getString(getApplicationContext(), "@", null))
                                    ).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                // Requests the soft keyboard as soon as the dialog appears.
                Window window = dialog.getWindow();
                if (window != null)
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                break;
            case R.id.contacts_refresh:
                // Refreshes whichever tab is selected; RefreshContactsTabAsync makes no network
                // call for the all tab.
                new RefreshContactsTabAsync(this, selectedId).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts_top, menu);
        // Kept so tab changes can show or hide the add and refresh items.
        this.menu = menu;
        BottomNavigationView navigation = findViewById(R.id.contacts_navigation);
        // Re-selecting the stored tab fires the navigation listener, which sets the menu items now
        // that the menu exists and loads the list.
        navigation.setSelectedItemId(selectedId);
        return super.onCreateOptionsMenu(menu);
    }

    private ExpandableListView.OnChildClickListener listener() {
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Copies the fields the details screen needs into extras under single-character
                // keys; "W" carries whether the tapped child's group is the active one.
                Contact contact = (Contact) contactsExpandableAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getApplicationContext(), ContactDetailsActivity.class);
                intent.putExtra("@", contact.getOwner());
                intent.putExtra("T", contact.getTarget());
                intent.putExtra("B", contact.getName());
                intent.putExtra("2", contact.isConnectedServer());
                intent.putExtra("M", contact.getGiveAccess());
                intent.putExtra("N", contact.getObtainedAccess());
                intent.putExtra("Z", contact.getBlock());
                intent.putExtra("S", contact.getAccuracy());
                intent.putExtra("X", contact.getLocationUpdated());
                intent.putExtra("s", contact.getLocationRequest());
                intent.putExtra("W", contactsExpandableAdapter.isActive(groupPosition));
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                return true;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            // ContactDetailsActivity
            if(data != null) {
                // A "6" extra from the details screen is passed on to this activity's caller with
                // RESULT_OK, and this screen closes; without it nothing happens here.
                String deletedTarget = data.getStringExtra("6");
                if(deletedTarget != null) {
                    Intent intent = new Intent();
                    intent.putExtra("6", data.getStringExtra("6"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Posts to the UI thread because background callers reach it; both groups are replaced before
     * a single notifyDataSetChanged.
     */
    void notifyAdapter(final int selectedId, final int maxUsers,
                       final List<Contact> activeContactList, final List<Contact> inactiveContactList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The active list goes to the group flagged true, the inactive list to the one
                // flagged false.
                contactsExpandableAdapter.replaceList(activeContactList, true);
                contactsExpandableAdapter.replaceList(inactiveContactList, false);
                // The all and block tabs show a plain header; give and obtained show the active
                // count against the limit, e.g. 3 free slots plus 2 paid with 4 active contacts
                // gives "ACTIVE CONTACTS (4/5)".
                switch (selectedId) {
                    case R.id.contacts_all:
                    case R.id.contacts_block:
                        contactsExpandableAdapter.setActiveHeader("CONTACTS");
                        break;
                    case R.id.contacts_give:
                    case R.id.contacts_obtained:
                        contactsExpandableAdapter.setActiveHeader("ACTIVE CONTACTS (" +
                                activeContactList.size() + "/" + maxUsers + ")");
                        break;
                }
                contactsExpandableAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the places notification, when the notification service is
        // available.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
            notificationManager.cancel(Configuration.VALUE_PLACES_NOTIFICATION_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BottomNavigationView navigation = findViewById(R.id.contacts_navigation);
        // Re-selecting the stored tab reloads the list each time the screen returns to the
        // foreground, e.g. after the details screen closes.
        navigation.setSelectedItemId(selectedId);
    }

    /**
     * Reads one tab's lists from the local database only; no network access.
     */
    private static class LoadContactAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Weak so a closed activity can be garbage collected while the query runs.
         */
        WeakReference<ContactsExpandableActivity> contactsExpandableActivityWeakReference;

        ContactDatabase contactDatabase;
        PurchaseDatabase purchaseDatabase;
        String owner;
        int selectedId;
        int maxUsers;
        /**
         * Number of free contact slots, from preference "C", 3 when unset.
         */
        int freeUsers;
        List<Contact> activeContactList;
        List<Contact> inactiveContactList;

        LoadContactAsync(ContactsExpandableActivity contactsActivity, int selectedId) {
            // Preferences and database handles are taken in the constructor, on the calling
            // thread, through the application context.
            final Context context = contactsActivity.getApplicationContext();
            this.selectedId = selectedId;
            contactDatabase = ContactDatabase.getInstance(context);
            purchaseDatabase = PurchaseDatabase.getInstance(context);
            freeUsers = Preferences.getInteger(context, "C", 3);
            contactsExpandableActivityWeakReference = new WeakReference<>(contactsActivity);
            owner = Preferences.getString(context, "@", null);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The limit is free slots plus paid slots from the purchase table, queried with the
            // current time in milliseconds times 1,000,000, i.e. in nanoseconds; 3 free and 2 paid
            // give 5.
            maxUsers = freeUsers +
                    purchaseDatabase.purchaseDao().getPaidSlots(owner, System.currentTimeMillis() * 1000000);
            // The all and block tabs fill only the active list; give and obtained split rows into
            // active and inactive using the maxUsers limit passed to the DAO.
            switch (selectedId) {
                case R.id.contacts_all:
                    activeContactList = contactDatabase.contactDao().getAll(owner); // Load from database into activeContactList
                    inactiveContactList = null;
                    break;
                case R.id.contacts_give:
                    activeContactList = contactDatabase.contactDao().getGiveActive(owner, maxUsers);
                    inactiveContactList = contactDatabase.contactDao().getGiveInactive(owner, maxUsers);
                    break;
                case R.id.contacts_obtained:
                    activeContactList = contactDatabase.contactDao().getObtainedActive(owner, maxUsers);
                    inactiveContactList = contactDatabase.contactDao().getObtainedInactive(owner, maxUsers);
                    break;
                case R.id.contacts_block:
                    activeContactList = contactDatabase.contactDao().getBlock(owner); // Load from database into activeContactList
                    inactiveContactList = null;
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            final ContactsExpandableActivity contactsExpandableActivity = contactsExpandableActivityWeakReference.get();
            // The activity is gone, so there is no view to update.
            if(contactsExpandableActivity == null)
                return;

            // Hides the overlay shown by the tab listener, then hands the lists over.
            contactsExpandableActivity.findViewById(R.id.contacts_progressbar_layout).setVisibility(View.GONE);
            contactsExpandableActivity.notifyAdapter(selectedId, maxUsers, activeContactList, inactiveContactList);
        }
    }

    /**
     * Inserts one contact unless a row for the same owner and target exists, then starts a name
     * and thumbnail refresh for it.
     */
    private static class AddContactAsync extends AsyncTask<Void, Void, Boolean> {
        
        WeakReference<ContactsExpandableActivity> contactsExpandableActivityWeakReference;

        ContactDatabase contactDatabase;
        
        Contact contact;
        
        AddContactAsync(ContactsExpandableActivity contactsExpandableActivity, Contact contact) {
            contactDatabase = ContactDatabase.getInstance(contactsExpandableActivity.getApplicationContext());
            contactsExpandableActivityWeakReference = new WeakReference<>(contactsExpandableActivity);
            this.contact = contact;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any existing row for this owner and target counts as a duplicate; then nothing is
            // inserted and false is returned.
            if(contactDatabase.contactDao().getContact(contact.getOwner(), contact.getTarget()) == null) {
                // Add into Contacts List
                contactDatabase.contactDao().insert(contact);
                return true;
            } else {
                // Entry exists
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            final ContactsExpandableActivity contactsExpandableActivity = contactsExpandableActivityWeakReference.get();
            if(contactsExpandableActivity == null) {
                return;
            } else if(!success) {
                Toast.makeText(contactsExpandableActivity.getApplicationContext(),
                        contact.getTarget() + " already in Contacts / Block list", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(contactsExpandableActivity.getApplicationContext(),
                        contact.getTarget() + " added to Contacts", Toast.LENGTH_SHORT).show();
                // The row is appended directly to the active group only while the all tab is
                // selected, so it appears before the follow-up refresh ends.
                if(contactsExpandableActivity.selectedId == R.id.contacts_all) {
                    // Should not refresh add entries to give or obtained tabs
                    contactsExpandableActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactsExpandableActivity.contactsExpandableAdapter.addActiveContact(contact);
                            contactsExpandableActivity.contactsExpandableAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // The all tab id is passed so the follow-up refresh reloads the list only if the
                // user is still on the all tab.
                new RefreshContactAsync(contactsExpandableActivity, contact.getTarget(), contact.getName(), R.id.contacts_all).
                        executeOnExecutor(MapsActivity.getThreadPoolExecutor());
            }
        }
    }

    /**
     * Actual refresh from Server.
     */
    private static class RefreshContactsTabAsync extends AsyncTask<Void, Void, String> {
        /**
         * Both the activity and its application context are held weakly; the context is handed to
         * Network.sendAndReceive.
         */
        WeakReference<Context> contextWeakReference;
        WeakReference<ContactsExpandableActivity> contactsExpandableActivityWeakReference;

        ContactDatabase contactDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;

        String owner;
        int selectedId;
        List<String> stringList;

        RefreshContactsTabAsync(ContactsExpandableActivity contactsExpandableActivity, int selectedId) {
            Context context = contactsExpandableActivity.getApplicationContext();
            contactDatabase = ContactDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            this.selectedId = selectedId;
            owner = Preferences.getString(context, "@", null);
            contactsExpandableActivityWeakReference = new WeakReference<>(contactsExpandableActivity);
            contextWeakReference = new WeakReference<>(contactsExpandableActivity.getApplicationContext());
            // The constructor touches views, so this task must be created on the UI thread;
            // onPostExecute hides the overlay again.
            contactsExpandableActivity.findViewById(R.id.contacts_progressbar_layout).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            boolean success;
            NetworkMessageParser recvMessage = new NetworkMessageParser();
            String key = null;
            // Maps the tab to the key sent to the server, the same letters used as extras for
            // give, obtained and block; for the all tab it returns the fresh parser's status
            // without a network call.
            switch(selectedId) {
                case R.id.contacts_give:
                    key = "M";
                    break;
                case R.id.contacts_obtained:
                    key = "N";
                    break;
                case R.id.contacts_block:
                    key = "Z";
                    break;
                default:
                    return recvMessage.getStatus();
            }
            success = Network.sendAndReceive(networkSecure, recvMessage, networkTCP, null,
                    "TCP", contextWeakReference,
                    NetworkMessage.getRefreshContactMessage(networkSecure, owner, key));
            // Local data changes only when the exchange succeeds and the status is "Y"; any other
            // result leaves the database untouched and is returned for onPostExecute to report.
            if (success) {
                switch (recvMessage.getStatus()) {
                    case "Y":
                        // The tab's column is cleared for all of the owner's contacts before the
                        // server list is applied, so contacts absent from the reply lose that
                        // value.
                        switch (selectedId) {
                            case R.id.contacts_give:
                                contactDatabase.contactDao().resetGiveAccess(owner);
                                break;
                            case R.id.contacts_obtained:
                                contactDatabase.contactDao().resetObtainedAccess(owner);
                                break;
                            case R.id.contacts_block:
                                contactDatabase.contactDao().resetBlock(owner);
                                break;
                        }
                        String data = recvMessage.getData();
                        // An empty reply leaves the column cleared and queues no lookups.
                        if (data.isEmpty()) {
                            return recvMessage.getStatus();
                        } else {
                            // target, timestamp
                            String[] stringArray = data.split("\u001c");
                            stringList = new ArrayList<>(stringArray.length);
                            for (String targetTimestamp : stringArray) {
                                String[] targetAndTimestamp = targetTimestamp.split("\u001f", 2);
                                // Check if Contact table contains target, else insert into it
                                final Contact contact = contactDatabase.contactDao().getContact(owner, targetAndTimestamp[0]);
                                // Unknown targets are inserted with no name and queued for a name
                                // lookup, as are known contacts whose name is null or empty.
                                if (contact == null) {
                                    contactDatabase.contactDao().insert(new Contact(null, targetAndTimestamp[0], owner));
                                    stringList.add(targetAndTimestamp[0]);
                                } else {
                                    if(contact.getName() == null || contact.getName().isEmpty())
                                        stringList.add(targetAndTimestamp[0]);
                                }

                                // Writes the server value into the tab's column for this target.
                                switch (selectedId) {
                                    case R.id.contacts_give:
                                        contactDatabase.contactDao().updateGiveAccess(owner, targetAndTimestamp[0], Long.valueOf(targetAndTimestamp[1]));
                                        break;
                                    case R.id.contacts_obtained:
                                        contactDatabase.contactDao().updateObtainedAccess(owner, targetAndTimestamp[0], Long.valueOf(targetAndTimestamp[1]));
                                        // On the obtained tab, a value equal to
                                        // Configuration.VALUE_BLOCKED also sets the block column.
                                        if(targetAndTimestamp[1].equals(String.valueOf(Configuration.VALUE_BLOCKED)))
                                            contactDatabase.contactDao().updateBlock(owner, targetAndTimestamp[0], Long.valueOf(targetAndTimestamp[1]));
                                        break;
                                    case R.id.contacts_block:
                                        contactDatabase.contactDao().updateBlock(owner, targetAndTimestamp[0], Long.valueOf(targetAndTimestamp[1]));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        return recvMessage.getStatus();
                    default:
                }
            }
            // A failed exchange or a status other than "Y" ends here.
            return recvMessage.getStatus();
        }

        @Override
        protected void onPostExecute(String finalResult) {
            super.onPostExecute(finalResult);
            final ContactsExpandableActivity contactsExpandableActivity = contactsExpandableActivityWeakReference.get();
            if (contactsExpandableActivity == null) {
                return;
            } else {
                contactsExpandableActivity.findViewById(R.id.contacts_progressbar_layout).setVisibility(View.GONE);
            }
            // Status "Z" is reported as a connection error and every other status except "Y" as
            // unsuccessful.
            switch (finalResult) {
                case "Y":
                    // Each queued target gets its own RefreshContactAsync, with a null name so it
                    // asks the server for one.
                    if(stringList != null && stringList.size() > 0)
                        for(String target : stringList)
                        new RefreshContactAsync(contactsExpandableActivity, target, null, selectedId).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                    // Re-selecting the tab reloads it from the updated database; skipped when the
                    // user has switched tabs meanwhile.
                    if(contactsExpandableActivity.selectedId == selectedId) {
                        // If tab has changed before completion of refreshing
                        BottomNavigationView navigation = contactsExpandableActivity.findViewById(R.id.contacts_navigation);
                        navigation.setSelectedItemId(selectedId);
                    }
                    break;
                case "Z":
                    Toast.makeText(contactsExpandableActivity.getApplicationContext(), "Connection Error",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(contactsExpandableActivity.getApplicationContext(),
                            "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Special refresh which updates contact name and refreshes thumbnails.
     * Should be called by RefreshContactsTabAsync and AddContactAsync
     */
    private static class RefreshContactAsync extends AsyncTask<Void, Void, String> {

        WeakReference<ContactsExpandableActivity> contactsActivityWeakReference;
        WeakReference<Context> contextWeakReference;

        ContactDatabase contactDatabase;
        NotificationDatabase notificationDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;
        NetworkUDP networkUDP;

        /**
         * The app's private files directory; thumbnails are saved there under the target string as
         * file name.
         */
        String imageParentPath;

        String owner;
        String target;
        String targetName;
        int selectedId;

        /**
         * A non-null targetName skips the name lookup and only fetches the thumbnail.
         */
        RefreshContactAsync(ContactsExpandableActivity contactsExpandableActivity, String target, String targetName, int selectedId) {
            Context context = contactsExpandableActivity.getApplicationContext();
            contactDatabase = ContactDatabase.getInstance(context);
            notificationDatabase = NotificationDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);
            networkUDP = new NetworkUDP(context);
            this.target = target;
            this.selectedId = selectedId;
            this.targetName = targetName;
            owner = Preferences.getString(context, "@", null);

            imageParentPath = context.getFilesDir().getAbsolutePath();

            contactsActivityWeakReference = new WeakReference<>(contactsExpandableActivity);

            contextWeakReference = new WeakReference<>(contactsExpandableActivity.getApplicationContext());
        }

        @Override
        protected String doInBackground(Void... voids) {
            NetworkMessageParser recvMessage = new NetworkMessageParser();
            boolean success;

            // Name lookup: "Y" with a name stores it in both the contact and notification tables;
            // "Y" without a name, or "U", marks the contact disconnected and ends with "U",
            // skipping the thumbnail; other statuses end with "Q".
            if(targetName == null) {
                success = Network.sendAndReceive(networkSecure, recvMessage, networkTCP, networkUDP, null,
                        contextWeakReference,
                        NetworkMessage.getContactMessage(networkSecure, owner, target));
                if(success) {
                    switch (recvMessage.getStatus()) {
                        case "Y":
                            if(recvMessage.getName() == null || recvMessage.getName().isEmpty()) {
                                contactDatabase.contactDao().updateContactDisconnected(owner, target);
                                return "U";
                            } else {
                                contactDatabase.contactDao().updateName(owner, target, recvMessage.getName());
                                notificationDatabase.notificationDao().updateTargetName(owner, target, recvMessage.getName());
                                targetName = recvMessage.getName();
                            }
                            break;
                        case "U":
                            contactDatabase.contactDao().updateContactDisconnected(owner, target);
                            return "U";
                        default:
                            return "Q";
                    }
                } else {
                    // A failed exchange returns the parser's own status.
                    return recvMessage.getStatus();
                }
            }

            // Load Thumbnails
            recvMessage = new NetworkMessageParser();
            // A fresh parser is used so the thumbnail reply is not mixed with the name reply.
            success = Network.sendAndReceive(networkSecure, recvMessage, networkTCP, null,
                    "TCP", contextWeakReference,
                    NetworkMessage.getGetThumbnailMessage(networkSecure, owner, target));
            // "Y" is returned after any successful exchange, even when no data arrived or the
            // write failed; only a failed exchange gives "Z".
            if(success) {
                if (recvMessage.getData() != null && recvMessage.getData().length() > 0) {
                    try {
                        // The target string becomes the file name, so the path is checked to stay
                        // inside the files directory before writing.
                        final String imagePath = imageParentPath + "/" + target;
                        if (!isInsideDirectory(new File(imagePath), imageParentPath)) {
                            Log.e(TAG, "RefreshContactAsync invalid thumbnail path for target");
                        } else {
                            // The reply is Base64 without line wrapping; the decoded bytes replace
                            // any earlier file for this target.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(imagePath)) {
                                fileOutputStream.write(Base64.decode(recvMessage.getData(),
                                        Base64.NO_WRAP));
                            }
                        }
                    } catch (Exception e) {
                        // Decode and write errors are logged and otherwise ignored.
                        Log.e(TAG, "RefreshContactAsync fileOutputStream:" + e.toString());
                    }
                }
                return "Y";
            }
            return "Z";
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
         * makes the directory itself, and a sibling such as "files2" beside "files", fail. E.g.
         * target "../x" resolves outside and returns false.
         */
        private static boolean isInsideDirectory(File file, String directory) throws IOException {
            String basePath = new File(directory).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            final ContactsExpandableActivity contactsExpandableActivity = contactsActivityWeakReference.get();
            if (contactsExpandableActivity == null)
                return;
            // "U" needs no UI work, and results other than "Y" are ignored as well.
            switch (result) {
                case "Y":
                    // After a new thumbnail, marker thumbnails for the target are rebuilt, and the
                    // tab is re-selected to reload the list only if the user is still on the tab
                    // this task was started for.
                    LocationMarkersThumbnail.generateMarkersThumbnail(contactsExpandableActivity.getApplicationContext(), target);
                    if(contactsExpandableActivity.selectedId == selectedId) {
                        BottomNavigationView navigation = contactsExpandableActivity.findViewById(R.id.contacts_navigation);
                        navigation.setSelectedItemId(contactsExpandableActivity.selectedId);
                    }
                    break;
                case "U":
                    break;
            }
        }
    }
}
