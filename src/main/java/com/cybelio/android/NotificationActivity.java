/*
 * Shows the owner's place notifications in an expandable list with an active group and an inactive
 * group. The user can refresh them from the server, add one for an obtained contact, or edit and
 * delete one in a map dialog. Each action runs as an AsyncTask on the shared executor from
 * MapsActivity: most constructors show a progress layout on the UI thread, doInBackground works
 * with the local databases and the TCP network layer, and onPostExecute reaches the activity
 * through a weak reference so a closed screen is left alone. Every successful change ends by
 * starting GetObtainedAsync, which recomputes the limits, reloads both lists and writes
 * maxNotifications, contactUsers and fullObtainedList back into the activity before refreshing the
 * adapter.
 */
package com.cybelio.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The activity's fields are written only by GetObtainedAsync.onPostExecute and by the add dialog's
 * map callback, both on the UI thread, so the menu handlers read them without locking.
 */
public class NotificationActivity extends AppCompatActivity {

    static final String TAG = "Notification";
    /**
     * Map of the most recently opened add dialog, stored when that dialog's map is ready; the
     * contact spinner listener checks it to decide whether it can draw now or must wait for the
     * map.
     */
    GoogleMap gMap;
    Menu menu;

    /**
     * Holds the two groups; replaceList is given true for the active list and false for the
     * inactive one, and isActive tells the click listener which group a row came from.
     */
    NotificationAdapter notificationAdapter;

    /**
     * Contact limit copied from GetObtainedAsync, which sets it to paidSlots + freeUsers +
     * rewardPlaces; it is passed to GetContactAsync for the obtained-active check.
     */
    int contactUsers;

    /**
     * Stays null until the first GetObtainedAsync finishes, so the add action treats null as "not
     * loaded yet" and does nothing.
     */
    List<Contact> fullObtainedList;

    /**
     * Notification limit from GetObtainedAsync; it is 0 before the first load, but the add action
     * never reads it then because it stops first on a null obtained list.
     */
    int maxNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.notifications);

        notificationAdapter = new NotificationAdapter(this);

        ExpandableListView expandableList = findViewById(R.id.notifications_expandable);
        expandableList.setAdapter(notificationAdapter);
        expandableList.setOnChildClickListener(listener());
        // The layout starts hidden; each task's constructor shows it and its onPostExecute hides
        // it again.
        findViewById(R.id.notifications_progressbar_layout).setVisibility(View.GONE);    //Hide the progressMainBar layout
    }

    /**
     * Handles the Up button, the refresh item and the add item; every branch ends by returning
     * what the base class reports for the item.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up closes this screen instead of navigating to a declared parent activity.
                finish();
                break;

            case R.id.notifications_refresh: {
                // The refresh task shows the progress layout in its constructor, so it must be
                // created here on the UI thread.
                RefreshNotificationAsync refreshNotificationAsync = new RefreshNotificationAsync(this);
                refreshNotificationAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                break;
            }

            case R.id.notifications_add: {
                // An added notification must point at a contact from the obtained list, so adding
                // waits for its first load and stops when that list is empty.
                if (fullObtainedList == null)
                    break;
                if (fullObtainedList.size() == 0) {
                    Toast toast = Toast.makeText(NotificationActivity.this, "Notification requires at least one contact\nin Obtained List", Toast.LENGTH_LONG);
                    // The toast text is centred so the two-line message reads evenly. A text toast
                    // has no view when targeting API 30 and above, and the lookup can find no
                    // message view, hence the null checks.
                    TextView textView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                    if (textView != null)
                        textView.setGravity(Gravity.CENTER);
                    toast.show();
                    break;
                }
                // Adds up the children of every group the adapter reports, for example 2 in one
                // group and 3 in the other give 5, which reaches a limit of 5 and opens the
                // purchase dialog instead of the add dialog.
                int activeNotificationListCount = 0;
                for (int groupPosition = 0; groupPosition < notificationAdapter.getGroupCount(); ++groupPosition) {
                    activeNotificationListCount += notificationAdapter.getChildrenCount(groupPosition);
                }

                if (activeNotificationListCount >= maxNotifications) {
                    // The dialog cannot be cancelled by tapping outside it, so only Purchase
                    // (which opens PurchaseActivity) or Skip closes it; both end the add action.
                    new AlertDialog.Builder(this)
                            .setTitle("Max Notification Limit Reached")
                            .setMessage("You have reached your notifications limit. Purchase more?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startActivity(new Intent(NotificationActivity.this, PurchaseActivity.class));
                                }
                            }).setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    }).setCancelable(false).show();
                    break;
                }


                // Inflated with no parent because the dialog supplies the container once setView
                // is applied.
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.notification_add, null);

                // The OK button gets a null listener here and a real one in onShow, so the dialog
                // is not dismissed on OK; AddNotificationAsync dismisses it only when the server
                // answers "Y".
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Notification for ...")
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                // A MapView placed inside a dialog gets no lifecycle calls of its own, so onCreate
                // and onResume are forwarded by hand before asking for the map, after
                // MapsInitializer has prepared the maps library.
                MapView mapView = dialogView.findViewById(R.id.mapView);
                MapsInitializer.initialize(this);
                mapView.onCreate(alertDialog.onSaveInstanceState());
                mapView.onResume();
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap gMap) {
                        // Written to the activity field rather than a local so the spinner
                        // listener, which may run before or after this callback, can see it.
                        NotificationActivity.this.gMap = gMap;
                    }
                });

                final Spinner contactSpinner = dialogView.findViewById(R.id.notificationDetails_spinnerTarget);
                // The spinner lists the contacts of fullObtainedList, which the check above has
                // proved non-empty, so a first item is always selected.
                ViewOnMapAdapter viewOnMapAdapter = new ViewOnMapAdapter(getApplicationContext());

                contactSpinner.setAdapter(viewOnMapAdapter);
                contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Runs for the automatic first selection and for each later user choice;
                        // everything below is rebuilt each time so the marker and listeners follow
                        // the chosen contact.
                        final Contact contact = (Contact) contactSpinner.getSelectedItem();

                        //Set latitude and longitude
                        TextView textViewLatitude = dialogView.findViewById(R.id.notificationDetails_LatitudeValue);
                        TextView textViewLongitude = dialogView.findViewById(R.id.notificationDetails_LongitudeValue);

                        // The coordinate fields are filled before the map check, so they show the
                        // contact's position even while the map is still loading.
                        textViewLatitude.setText(String.valueOf(contact.getLatitude()));
                        textViewLongitude.setText(String.valueOf(contact.getLongitude()));

                        // A map that arrives after this first automatic selection draws it then,
                        // once the callback above has kept it.
                        if (gMap == null) {
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // Re-runs this same method with the same arguments once the
                                    // map exists, so the drawing code below runs exactly as for a
                                    // later selection.
                                    onItemSelected(adapterView, view, i, l);
                                }
                            });
                            return;
                        }

                        // Clearing first removes the marker of the previously selected contact,
                        // leaving a single draggable marker that the listeners below capture.
                        gMap.clear();
                        LatLng latLng = new LatLng(contact.getLatitude(), contact.getLongitude());
                        final Marker marker = gMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .draggable(true));

                        gMap.getUiSettings().setZoomControlsEnabled(true);
                        // Zooms to the configured focus level around the contact; later moves use
                        // newLatLng, which keeps the current zoom.
                        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Configuration.VALUE_MAP_FOCUS_ZOOM));

                        //Center map on the contact's location
                        View fab = dialogView.findViewById(R.id.fab);
                        // The button resets the marker to the selected contact's stored position
                        // and rewrites the coordinate fields, undoing any drag or long press.
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LatLng temp = new LatLng(contact.getLatitude(), contact.getLongitude());
                                marker.setPosition(temp);
                                gMap.animateCamera(CameraUpdateFactory.newLatLng(temp));

                                //Show the marker position in the TextViews
                                TextView textViewLatitude = dialogView.findViewById(R.id.notificationDetails_LatitudeValue);
                                TextView textViewLongitude = dialogView.findViewById(R.id.notificationDetails_LongitudeValue);

                                // The coordinates are cast to float before display, so the text
                                // keeps only about seven significant digits; the OK handler later
                                // sends this text as it stands.
                                textViewLatitude.setText(String.valueOf((float) marker.getPosition().latitude));
                                textViewLongitude.setText(String.valueOf((float) marker.getPosition().longitude));
                            }
                        });
                        // Only the end of a drag updates the fields; start and intermediate moves
                        // are ignored to avoid rewriting the text on every frame.
                        gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                            @Override
                            public void onMarkerDragStart(Marker marker) {

                            }

                            @Override
                            public void onMarkerDrag(Marker marker) {

                            }

                            @Override
                            public void onMarkerDragEnd(Marker temp) {
                                //Show the position of the dragged marker in the TextViews
                                TextView textViewLatitude = dialogView.findViewById(R.id.notificationDetails_LatitudeValue);
                                TextView textViewLongitude = dialogView.findViewById(R.id.notificationDetails_LongitudeValue);

                                textViewLatitude.setText(String.valueOf((float) temp.getPosition().latitude));
                                textViewLongitude.setText(String.valueOf((float) temp.getPosition().longitude));
                            }
                        });

                        //Long press map to new Location
                        gMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                            @Override
                            public void onMapLongClick(LatLng latLng) {
                                // A long press moves the existing marker rather than adding a new
                                // one, so the map still shows exactly one chosen position.
                                marker.setPosition(latLng);

                                //Show the long pressed Location in the TextViews
                                TextView textViewLatitude = dialogView.findViewById(R.id.notificationDetails_LatitudeValue);
                                TextView textViewLongitude = dialogView.findViewById(R.id.notificationDetails_LongitudeValue);

                                textViewLatitude.setText(String.valueOf((float) marker.getPosition().latitude));
                                textViewLongitude.setText(String.valueOf((float) marker.getPosition().longitude));
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Loads the current obtained contacts into the spinner adapter and redraws it,
                // which triggers the first selection handled above.
                viewOnMapAdapter.updateList(fullObtainedList);
                viewOnMapAdapter.notifyDataSetChanged();

                //Departure Spinner

                Spinner departureSpinner = dialogView.findViewById(R.id.notificationDetails_DepartureSpinner);
                // Both spinners are filled from string-array resources and start at index 1;
                // setSelection with false skips the selection animation.
                ArrayAdapter<CharSequence> departureAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_departure, android.R.layout.simple_spinner_item);
                departureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                departureSpinner.setAdapter(departureAdapter);
                departureSpinner.setSelection(1,false);

                //Arrival Spinner
                Spinner arrivalSpinner = dialogView.findViewById(R.id.notificationDetails_ArrivalSpinner);
                ArrayAdapter<CharSequence> arrivalAdapter = ArrayAdapter.createFromResource(this, R.array.spinner_arrival, android.R.layout.simple_spinner_item);
                arrivalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                arrivalSpinner.setAdapter(arrivalAdapter);
                arrivalSpinner.setSelection(1,false);


                // Dialog buttons exist only after show, so the OK listener is attached in onShow.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Save the name of Notification
                                TextView textViewName = dialogView.findViewById(R.id.notificationDetails_NameValue);

                                // The name is trimmed, so a name of only spaces counts as empty;
                                // setError marks the field and the dialog stays open.
                                String placeName = textViewName.getText().toString().trim();
                                if (placeName.isEmpty()) {
                                    textViewName.setError("Field cannot be empty");
                                } else {
                                    // The contact comes from the spinner at the moment OK is
                                    // pressed, not from the last drawn selection.
                                    final Contact contact = (Contact) contactSpinner.getSelectedItem();
                                    String target = contact.getTarget();
                                    String targetName = contact.getName();

                                    // The same TextView variable is reused to read the latitude
                                    // and longitude fields, whose text is whatever the last
                                    // selection, drag, long press or button wrote.
                                    textViewName = dialogView.findViewById(R.id.notificationDetails_LatitudeValue);
                                    String latitude = textViewName.getText().toString().trim();
                                    textViewName = dialogView.findViewById(R.id.notificationDetails_LongitudeValue);
                                    String longitude = textViewName.getText().toString().trim();

                                    // A created date of 0 tells AddNotificationAsync that this is
                                    // a new notification, so it checks for a duplicate name and
                                    // stamps the current time.
                                    long createdDate = 0;
                                    new AddNotificationAsync(NotificationActivity.this, alertDialog
                                            , dialogView.findViewById(R.id.notificationDetails_progressbarTopLayout), target, targetName, placeName, latitude, longitude, createdDate).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                                }
                            }
                        });
                    }
                });


                // Showing the dialog fires the onShow listener that wires the OK button.
                alertDialog.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notifications_top, menu);
        // The inflated menu is kept in a field for later access to its items.
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces both groups and sets the active header to "(active/limit)", for example "(2/5)" for
     * two active notifications and a limit of 5.
     */
    void notifyAdapter(final List<Notification> activeNotificationList, final List<Notification> inactiveNotificationList) {

        // runOnUiThread runs the block at once when already on the UI thread, as it is when called
        // from onPostExecute, and posts it otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                notificationAdapter.replaceList(activeNotificationList, true);
                notificationAdapter.replaceList(inactiveNotificationList, false);
                notificationAdapter.setActiveHeader("(" + activeNotificationList.size() + "/" + maxNotifications + ")");
                notificationAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * A tap on any row loads the row's contact in the background and then opens the edit dialog;
     * returning true marks the click as handled.
     */
    private ExpandableListView.OnChildClickListener listener() {
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Notification notification = (Notification) notificationAdapter.getChild(groupPosition, childPosition);
                // Passes whether the tapped row sits in the active group plus the current contact
                // limit, which together decide the status text shown in the dialog.
                GetContactAsync getContactAsync = new GetContactAsync(NotificationActivity.this, notification, notificationAdapter.isActive(groupPosition), contactUsers);
                getContactAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                return true;
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The count reset runs in the background while the activity pauses; ResetNotificationAsync
        // does not touch views, so it needs no running activity.
        new ResetNotificationAsync(this).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
        //Clear the alert from the notifications panel
        NotificationManager notificationManager = (NotificationManager) NotificationActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, hence the guard before cancelling the status-bar alert
        // with the fixed id.
        if (notificationManager != null) notificationManager.cancel(Configuration.VALUE_PLACES_NOTIFICATION_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the list, the limits and
        // fullObtainedList are reloaded each time the activity resumes.
        GetObtainedAsync getObtainedAsync = new GetObtainedAsync(this);
        getObtainedAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }

    /**
     * Asks the server for the owner's full notification list, replaces the local copy with it, and
     * on success reloads the screen through GetObtainedAsync.
     */
    private static class RefreshNotificationAsync extends AsyncTask<Void,Void,String> {

        NotificationDatabase notificationDatabase;
        ContactDatabase contactDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;

        String owner;

        WeakReference<NotificationActivity> notificationActivityWeakReference;
        WeakReference<Context> contextWeakReference;

        RefreshNotificationAsync(NotificationActivity notificationActivity) {
            Context context = notificationActivity.getApplicationContext();

            notificationDatabase = NotificationDatabase.getInstance(context);
            contactDatabase = ContactDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);

            // The owner comes from preferences and is null if that key was never stored.
            owner = Preferences.getString(context, "@", null);

            this.notificationActivityWeakReference = new WeakReference<>(notificationActivity);
            this.contextWeakReference = new WeakReference<>(context);

            // Touching a view here means the task must be constructed on the UI thread.
            notificationActivity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.VISIBLE);    //Show the progressMainBar layout
        }

        @Override
        protected String doInBackground(Void... params) {
            NetworkMessageParser messageParser = new NetworkMessageParser();

            byte[] refreshRequest = NetworkMessage.getRefreshPlaceMessage(networkSecure, owner);
            // The parser's status is read after this call whether or not it succeeded, and that
            // status is what the method returns.
            boolean requestSuccess = Network.sendAndReceive(networkSecure, messageParser, networkTCP, null, "TCP", contextWeakReference, refreshRequest);

            if (requestSuccess) {
                switch (messageParser.getStatus()) {
                    case "Y": {
                        // Purging before inserting replaces every local notification of this owner
                        // with the server's list, so an empty reply leaves the owner with none.
                        notificationDatabase.notificationDao().purge(owner);

                        String data = messageParser.getData();
                        if (data.isEmpty()) {
                            return messageParser.getStatus();
                        }

                        //Records are separated by \u001c, fields by \u001f
                        String[] records = data.split("\u001c");
                        for (String record : records) {
                            // The limit of 7 yields at most seven parts, and any further field
                            // separators stay inside the last part; indexes 0 to 6 feed the
                            // target, place name, latitude, longitude, two long values and an int,
                            // in that order.
                            String[] fields = record.split("\u001f", 7);

                            // The target name is the local contact's name when the contact exists,
                            // otherwise the name on a matching notification record, otherwise an
                            // empty string.
                            Contact contact = contactDatabase.contactDao().getContact(owner, fields[0]);
                            String targetName;
                            if (contact == null) {
                                Notification existing = notificationDatabase.notificationDao().getNotification(owner, fields[0], fields[1]);
                                targetName = existing != null ? existing.getTargetName() : "";
                            } else {
                                targetName = contact.getName();
                            }

                            // Fields 4 and 5 must parse as long and field 6 as int, and each
                            // record needs all seven fields, for the insert to go through.
                            notificationDatabase.notificationDao().insert(new Notification(owner, fields[0], fields[1], targetName, fields[2], fields[3],
                                    Long.parseLong(fields[4]), Long.parseLong(fields[5]), Integer.parseInt(fields[6])));
                        }
                        break;
                    }
                }
            }

            return messageParser.getStatus();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            NotificationActivity notificationActivity = notificationActivityWeakReference.get();
            if (notificationActivity == null) {
                return; //Do nothing if Activity not present
            }

            notificationActivity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.GONE);    //Hide the progressMainBar layout

            // "Y" reloads the screen from the databases, "Z" reports a connection error, and any
            // other status gets a generic failure toast.
            switch (result) {
                case "Y": {
                    GetObtainedAsync getObtainedAsync = new GetObtainedAsync(notificationActivity);
                    getObtainedAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                    break;
                }
                case "Z": {
                    Toast.makeText(notificationActivity, "Connection Error", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    Toast.makeText(notificationActivity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Loads the contact behind a tapped notification, works out a status label, and opens the edit
     * dialog where the place can be moved on a map, saved through AddNotificationAsync or deleted
     * through DeleteNotificationAsync.
     */
    private static class GetContactAsync extends AsyncTask<Void,Void,String> {

        WeakReference<NotificationActivity> notificationActivityWeakReference;

        ContactDatabase contactDatabase;

        String owner;

        Notification notification;

        Contact contact;
        int contactUsers;

        /**
         * Working position for the edit: it starts at the stored position and is changed by the
         * locate button, a drag or a long press, and OK sends it.
         */
        float latitude;
        float longitude;

        boolean isActive;

        /**
         * Map of the edit dialog, set when its MapView becomes ready.
         */
        GoogleMap gMap;

        GetContactAsync(NotificationActivity activity, Notification notification, boolean isActive, int contactUsers) {
            Context context = activity.getApplicationContext();

            contactDatabase = ContactDatabase.getInstance(context);

            owner = Preferences.getString(context, "@", null);

            this.notificationActivityWeakReference = new WeakReference<>(activity);

            activity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.VISIBLE);    //Show the progressMainBar layout

            this.notification = notification;
            this.latitude = notification.getLatitude();
            this.longitude = notification.getLongitude();
            this.isActive = isActive;
            this.contactUsers = contactUsers;
        }

        @Override
        protected String doInBackground(Void... params) {

            // The contact may be null when it is no longer in the contact database; the title and
            // the locate button both check for that.
            contact = contactDatabase.contactDao().getContact(notification.getOwner(), notification.getTarget());

            // These strings appear verbatim as the dialog's status; a notification in the active
            // group whose contact does not pass the obtained-active check with the contact limit
            // shows "Inactive Contact".
            if (isActive) {
                if (contactDatabase.contactDao().isObtainedActive(notification.getOwner(), notification.getTarget(), contactUsers) == null) {
                    return "Inactive Contact";
                }

                return "Active";
            } else {
                return "Inactive";
            }
        }

        @Override
        protected void onPostExecute(final String status) {
            super.onPostExecute(status);

            final NotificationActivity notificationActivity = notificationActivityWeakReference.get();
            if (notificationActivity == null) {
                return; //Do nothing if Activity not present
            }

            notificationActivity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.GONE);    //Hide the progressMainBar layout

            // Runs on the UI thread after the lookup, so the dialog is built here rather than in
            // doInBackground.
            final View dialogView = LayoutInflater.from(notificationActivity).inflate(R.layout.notification_edit, null);

            //Use the contact's name for the title, falling back to the target code
            final String targetName;
            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                targetName = contact.getName();
            } else {
                targetName = notification.getTarget();
            }

            // Place names are stored Base64 encoded without line wrapping, so they are decoded for
            // display using the platform default charset, the same charset used when encoding
            // them.
            String title = "Edit " + targetName + "'s " + new String(Base64.decode(notification.getPlaceName(), Base64.NO_WRAP));

            final AlertDialog alertDialog = new AlertDialog.Builder(notificationActivity)
                    .setTitle(title)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            MapView mapView = dialogView.findViewById(R.id.mapView);
            MapsInitializer.initialize(notificationActivity);
            mapView.onCreate(alertDialog.onSaveInstanceState());
            mapView.onResume();

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    GetContactAsync.this.gMap = gMap;
                    // The marker starts at the notification's stored position, not at the
                    // contact's current one.
                    GetContactAsync.this.gMap.clear();
                    LatLng latLng = new LatLng(notification.getLatitude(), notification.getLongitude());
                    final Marker marker = GetContactAsync.this.gMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(true));

                    GetContactAsync.this.gMap.getUiSettings().setZoomControlsEnabled(true);
                    GetContactAsync.this.gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Configuration.VALUE_MAP_FOCUS_ZOOM));

                    //Center map on the contact's location
                    View fab = dialogView.findViewById(R.id.fab);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The button moves the marker to the contact only when the contact is
                            // known and not at exactly (0, 0), which the code treats as having no
                            // position.
                            if (contact != null && !(contact.getLatitude() == 0 && contact.getLongitude() == 0)) {
                                LatLng temp = new LatLng(contact.getLatitude(), contact.getLongitude());
                                marker.setPosition(temp);
                                GetContactAsync.this.gMap.animateCamera(CameraUpdateFactory.newLatLng(temp));
                                // Copies the contact's position into the working fields so OK
                                // saves it.
                                latitude = contact.getLatitude();
                                longitude = contact.getLongitude();
                            }
                        }
                    });
                    GetContactAsync.this.gMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {

                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }

                        @Override
                        public void onMarkerDragEnd(Marker temp) {
                            //Keep the position of the dragged marker
                            latitude =  (float) temp.getPosition().latitude;
                            longitude = (float) temp.getPosition().longitude;
                        }
                    });

                    //Long press map to new Location
                    GetContactAsync.this.gMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng latLng) {
                            marker.setPosition(latLng);

                            //Keep the long pressed Location
                            latitude =  (float) latLng.latitude;
                            longitude = (float) latLng.longitude;
                        }
                    });
                }
            });

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    TextView textViewStatus = dialogView.findViewById(R.id.notificationDetails_StatusValue);
                    // Shows the label computed in doInBackground: "Active", "Inactive" or
                    // "Inactive Contact".
                    textViewStatus.setText(status);

                    final TextView nameValue = dialogView.findViewById(R.id.notificationDetails_NameValue);
                    // The name field starts with the decoded place name and can be edited, which
                    // changes what OK saves and what delete removes.
                    nameValue.setText(new String(Base64.decode(notification.getPlaceName(), Base64.NO_WRAP)));

                    LinearLayout deleteLayout = dialogView.findViewById(R.id.notificationDetails_DeleteLayout);
                    deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks for confirmation first; Yes starts the delete with the
                            // activity's progress layout and the edit dialog, which is dismissed
                            // only when the server confirms.
                            new AlertDialog.Builder(notificationActivity)
                                    .setTitle("Delete Notification")
                                    .setMessage("Are you sure you want to delete notification " + nameValue.getText() + "?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The name sent is the field's current text, which
                                            // DeleteNotificationAsync encodes again to match the
                                            // stored Base64 form.
                                            new DeleteNotificationAsync(notificationActivity, notificationActivity.findViewById(R.id.notifications_progressbar_layout)
                                                    , alertDialog, owner, notification.getTarget(), nameValue.getText().toString()).executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                        }
                    });

                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Passing the stored creation date, which is non-zero for a saved
                            // notification, makes AddNotificationAsync skip its duplicate check
                            // and keep that date.
                            new AddNotificationAsync(notificationActivity, alertDialog, dialogView.findViewById(R.id.notificationDetails_progressbarTopLayout)
                            , notification.getTarget(), targetName, nameValue.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), notification.getCreated())
                                    .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                        }
                    });

                }
            });

            alertDialog.show();
        }
    }



    /**
     * Removes one notification, identified by owner, target and Base64 place name, on the server
     * and then locally, and reloads the screen when it is done.
     */
    private static class DeleteNotificationAsync extends AsyncTask<Void,Void,String> {
        private WeakReference<NotificationActivity> notificationActivityWeakReference;
        private WeakReference<Context> contextWeakReference;
        private WeakReference<View> viewWeakReference;
        private WeakReference<AlertDialog> alertDialogWeakReference;

        NotificationDatabase notificationDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;

        String owner;
        String target;
        String place;

        DeleteNotificationAsync(NotificationActivity notificationActivity, View view, AlertDialog alertDialog, String owner, String target, String placeName) {
            // Shows the given progress layout at once; it is held weakly so a closed screen does
            // not keep it alive.
            view.setVisibility(View.VISIBLE);    //Show the progressMainBar layout

            Context context = notificationActivity.getApplicationContext();

            this.notificationActivityWeakReference = new WeakReference<>(notificationActivity);
            this.contextWeakReference = new WeakReference<>(context);
            this.viewWeakReference = new WeakReference<>(view);
            this.alertDialogWeakReference = new WeakReference<>(alertDialog);

            notificationDatabase = NotificationDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);

            this.owner = owner;
            this.target = target;

            // Encoded with the same default-charset Base64 NO_WRAP form used on insert, so the
            // local delete matches the stored key.
            this.place = new String(Base64.encode(placeName.getBytes(), Base64.NO_WRAP));
        }

        @Override
        protected String doInBackground(Void... params) {
            NetworkMessageParser messageParser = new NetworkMessageParser();

            byte[] deleteRequest = NetworkMessage.getDeletePlaceMessage(networkSecure, owner, target, place);
            boolean requestSuccess = Network.sendAndReceive(networkSecure, messageParser, networkTCP, null, "TCP", contextWeakReference, deleteRequest);

            if (requestSuccess) {
                switch (messageParser.getStatus()) {
                    case "Y": {
                        // The local record is removed only when the server answers "Y".
                        notificationDatabase.notificationDao().delete(owner, target, place);
                        break;
                    }
                }
            }

            return messageParser.getStatus();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            NotificationActivity notificationActivity = notificationActivityWeakReference.get();
            if (notificationActivity == null) {
                return; //Do nothing if Activity not present
            }

            View progressBarView = viewWeakReference.get();
            if (progressBarView != null) {
                progressBarView.setVisibility(View.GONE);    //Hide the progressMainBar layout
            }

            switch (result) {
                // Both "Y" and "U" count as done: the edit dialog closes and the lists are
                // reloaded.
                case "Y":
                case "U": {
                    AlertDialog alertDialog = alertDialogWeakReference.get();
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                    GetObtainedAsync getObtainedAsync = new GetObtainedAsync(notificationActivity);
                    getObtainedAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                    break;
                }
                case "Z": {
                    Toast.makeText(notificationActivity, "Connection Error", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    Toast.makeText(notificationActivity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Computes the notification and contact limits from purchases, rewards and free users, loads
     * the obtained contacts and both notification lists in the background, then hands everything
     * to the activity on the UI thread.
     */
    private static class GetObtainedAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<NotificationActivity> notificationActivityWeakReference;

        List<Contact> fullObtainedList;

        RewardDatabase rewardDatabase;
        PurchaseDatabase purchaseDatabase;
        NotificationDatabase notificationDatabase;
        ContactDatabase contactDatabase;

        String owner;

        int contactUsers;
        int maxNotifications;

        int freeUsers;

        List<Notification> activeNotificationList;
        List<Notification> inactiveNotificationList;

        GetObtainedAsync(NotificationActivity notificationActivity) {
            Context context = notificationActivity.getApplicationContext();

            contactDatabase = ContactDatabase.getInstance(context);

            rewardDatabase = RewardDatabase.getInstance(context);
            purchaseDatabase = PurchaseDatabase.getInstance(context);
            notificationDatabase = NotificationDatabase.getInstance(context);

            owner = Preferences.getString(context, "@", null);

            this.notificationActivityWeakReference = new WeakReference<>(notificationActivity);

            // Uses 3 free users when the preference is not set.
            freeUsers = Preferences.getInteger(context, "C", 3);

            notificationActivity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.VISIBLE);    //Show the progressMainBar layout
        }

        @Override
        protected Void doInBackground(Void... params) {

            int paidSlots = purchaseDatabase.purchaseDao().getPaidSlots(owner, System.currentTimeMillis() * 1000000);

            //Fetch the Reward count
            int rewardPlaces = rewardDatabase.rewardDao().getRewardCount(owner, System.currentTimeMillis());

            // Each paid slot counts twice toward notifications but once toward contacts; with 1
            // paid slot, 3 free users and 2 rewards the notification limit is 2 + 3 + 2 = 7 and
            // the contact limit is 1 + 3 + 2 = 6.
            maxNotifications = (paidSlots * 2) + (freeUsers * 1) + rewardPlaces;
            contactUsers = paidSlots + freeUsers + rewardPlaces;

            fullObtainedList = contactDatabase.contactDao().getObtainedAll(owner);

            // Both list queries get the notification limit as an argument, so the lists and the
            // "(n/limit)" header use the same number.
            activeNotificationList = notificationDatabase.notificationDao().getActive(owner, maxNotifications);
            inactiveNotificationList = notificationDatabase.notificationDao().getInactive(owner, maxNotifications);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            NotificationActivity notificationActivity = notificationActivityWeakReference.get();
            if (notificationActivity == null) {
                return; //Do nothing if Activity not present
            }

            // The limits and the contact list are copied back together in one UI-thread step, so
            // the add action never sees a loaded list with a stale limit.
            notificationActivity.maxNotifications = maxNotifications;
            notificationActivity.contactUsers = contactUsers;

            notificationActivity.fullObtainedList = fullObtainedList;


            notificationActivity.findViewById(R.id.notifications_progressbar_layout).setVisibility(View.GONE);    //Hide the progressMainBar layout

            // notifyAdapter is called last, after the fields are set, so the header uses the new
            // limit.
            notificationActivity.notifyAdapter(activeNotificationList, inactiveNotificationList);
        }
    }

    /**
     * Resets the stored count for the owner's notifications in the background when the screen is
     * left; it has no onPostExecute, so nothing on screen changes.
     */
    private static class ResetNotificationAsync extends AsyncTask<Void,Void,Void> {

        WeakReference<NotificationActivity> notificationActivityWeakReference;

        NotificationDatabase notificationDatabase;

        String owner;

        ResetNotificationAsync(NotificationActivity notificationActivity) {
            Context context = notificationActivity.getApplicationContext();

            notificationDatabase = NotificationDatabase.getInstance(context);

            owner = Preferences.getString(context, "@", null);

            this.notificationActivityWeakReference = new WeakReference<>(notificationActivity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            notificationDatabase.notificationDao().resetCount(owner);

            return null;
        }
    }

    /**
     * Saves a notification on the server and then locally; a created date of 0 marks a new one,
     * and a non-zero date marks an edit of an existing one.
     */
    private static class AddNotificationAsync extends AsyncTask<Void,Void,String> {

        WeakReference<NotificationActivity> notificationActivityWeakReference;
        private WeakReference<AlertDialog> alertDialogWeakReference;

        NotificationDatabase notificationDatabase;
        NetworkSecure networkSecure;
        NetworkTCP networkTCP;

        String owner;
        String target;

        String placeName;
        String placeName64;
        String targetName;
        String targetName64;

        String latitude;
        String longitude;

        long createdDate;

        WeakReference<View> viewWeakReference;

        WeakReference<Context> contextWeakReference;

        AddNotificationAsync(NotificationActivity notificationActivity, AlertDialog alertDialog, View view, String target, String targetName, String placeName, String latitude, String longitude, long createdDate) {
            Context context = notificationActivity.getApplicationContext();

            this.contextWeakReference = new WeakReference<>(context);
            this.notificationActivityWeakReference = new WeakReference<>(notificationActivity);
            this.alertDialogWeakReference = new WeakReference<>(alertDialog);
            this.viewWeakReference = new WeakReference<>(view);

            notificationDatabase = NotificationDatabase.getInstance(context);
            networkSecure = new NetworkSecure(context);
            networkTCP = new NetworkTCP(context);

            this.owner = Preferences.getString(context, "@", null);
            this.target = target;

            this.targetName = targetName;
            // Both names are Base64 encoded for the request; placeName64 is also the local lookup
            // key, while the plain names are used for the local record and the toasts.
            this.targetName64 = Base64.encodeToString(targetName.getBytes(), Base64.NO_WRAP);
            this.placeName = placeName;
            this.placeName64 = Base64.encodeToString(placeName.getBytes(), Base64.NO_WRAP);

            this.latitude = latitude;
            this.longitude = longitude;

            this.createdDate = createdDate;

            // The view is the dialog's top progress layout, shown at once and hidden in
            // onPostExecute.
            view.setVisibility(View.VISIBLE);    //Show the progressMainBar layout
        }

        @Override
        protected String doInBackground(Void... params) {
            NetworkMessageParser messageParser = new NetworkMessageParser();

            // For a new notification, an existing record with the same owner, target and encoded
            // name makes the task return "U" without contacting the server; editing skips this
            // check.
            if (createdDate == 0) {
                //New Notification
                Notification notification = notificationDatabase.notificationDao().getNotification(owner, target, placeName64);
                if (notification != null) {
                    return "U";
                }

                //Same name notification does not exist. Proceed to set a new reference date
                this.createdDate = System.currentTimeMillis();
            }

            byte[] editPlaceRequest = NetworkMessage.getEditPlaceMessage(networkSecure, owner, target, targetName64, placeName64, latitude, longitude);
            boolean requestSuccess = Network.sendAndReceive(networkSecure, messageParser, networkTCP, null, "TCP", contextWeakReference, editPlaceRequest);

            if (requestSuccess) {
                switch (messageParser.getStatus()) {
                    case "Y": {
                        // Stores the coordinates exactly as the strings received and sets the last
                        // two values to 0, and only after the server answers "Y".
                        notificationDatabase.notificationDao().insert(new Notification(owner, target, placeName64, targetName, latitude, longitude, createdDate, 0, 0));

                        break;
                    }
                }
            }

            return messageParser.getStatus();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress layout is hidden even when the activity is gone, because it is held
            // through its own weak reference.
            View view = viewWeakReference.get();
            if (view != null) {
                view.setVisibility(View.GONE);    //Hide the progressMainBar layout
            }

            NotificationActivity notificationActivity = notificationActivityWeakReference.get();

            // Every branch checks the activity separately, since it may have been destroyed while
            // the request ran.
            switch (result) {
                case "U": {
                    if (notificationActivity != null) {
                        Toast.makeText(notificationActivity, "Notification " + placeName + " already exists for " + targetName, Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case "R": {
                    if (notificationActivity != null) {
                        Toast.makeText(notificationActivity, "Friends and Family Limit Reached", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                // Only "Y" closes the dialog and reloads; any other status leaves the dialog open
                // with the entered values so the user can retry.
                case "Y": {
                    AlertDialog alertDialog = alertDialogWeakReference.get();
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                    //Update the Adapter
                    if (notificationActivity != null) {
                        GetObtainedAsync getObtainedAsync = new GetObtainedAsync(notificationActivity);
                        getObtainedAsync.executeOnExecutor(MapsActivity.getThreadPoolExecutor());
                    }
                    break;
                }
                case "Z": {
                    if (notificationActivity != null) {
                        Toast.makeText(notificationActivity, "Connection Error", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                default: {
                    if (notificationActivity != null) {
                        Toast.makeText(notificationActivity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
            }
        }
    }
}
