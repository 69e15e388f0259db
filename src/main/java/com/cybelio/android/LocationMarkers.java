/*
 * Keeps one Google Maps marker per owner, plus one accuracy circle drawn around whichever marker
 * has focus. addLocationMarker creates or moves markers from contact rows that a background task
 * loads through loadDatabase. Each marker's tag carries owner, separator and accuracy, so clicks
 * and the circle can read both back. Focus is tracked by owner string in targetOnFocus, and
 * setFocus, focusLocationMarker and the click listener look that owner up in the map, raise its
 * z-index and redraw the circle. login and reset rekey or clear the same map.
 */
package com.cybelio.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocationMarkers {
    static final String TAG = "LocationMarkers";
    static final String TAG_SEPARATOR = "#";
    private GoogleMap googleMap;
    /**
     * Largest location update time seen for any contact other than the owner; each load passes it
     * to the query, and loadDatabase(true, ...) sets it back to 0.
     */
    private long locationQueryTs;
    /**
     * Each value's tag is set in addLocationMarker as owner, TAG_SEPARATOR, accuracy.
     */
    private Map<String /*owner*/, Marker> markers;
    /**
     * getTargetOnFocus returns it only while targetOnFollow is set.
     */
    private String targetOnFocus; // owner
    private boolean targetOnFollow;

    private MapsActivity mapsActivity;
    private Circle circle;
    private CircleOptions circleOptions;
    private Marker markerOnFocus;

    LocationMarkers(final MapsActivity mapsActivity, GoogleMap googleMap) {
        this.mapsActivity = mapsActivity;
        this.googleMap = googleMap;
        markers = new HashMap<>();
        locationQueryTs = 0;
        targetOnFollow = false;
        // Starts on the owner stored under key "@", or on the default name when none is stored;
        // login later replaces that default.
        targetOnFocus = Preferences.getString(mapsActivity, "@", Configuration.VALUE_DEFAULT_NAME);
        // A circle is added at once, so showCircle and remove always have one to take down; its
        // centre and radius are set when a marker gains focus.
        circleOptions = new CircleOptions().center(new LatLng(0, 0)).clickable(false).fillColor(0x110000FF).strokeWidth(1.0f).strokeColor(0xFF888888);
        circle = googleMap.addCircle(circleOptions);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The split stops at the first separator, so tagData[0] is everything before it,
                // the owner.
                String[] tagData = String.valueOf(marker.getTag()).split(TAG_SEPARATOR, 2);
                targetOnFocus = tagData[0];
                focusLocationMarker(false);
                // Returning false keeps the map's default click handling, which centres on the
                // marker and opens its info window.
                return false;
            }
        });
    }

    void setTargetOnFocus(String target) {
        targetOnFocus = target;
    }

    void setTargetOnFollow(boolean targetOnFollow) {
        this.targetOnFollow = targetOnFollow;
    }

    boolean isTargetOnFollow() {
        return targetOnFollow;
    }

    String getTargetOnFocus() {
        if (targetOnFollow) {
            return targetOnFocus;
        } else {
            return null;
        }
    }

    /**
     * Moves the placeholder marker stored under the default name to the owner's key. If the owner
     * already has a marker, the placeholder is taken off the map instead. Nothing happens when
     * there is no placeholder.
     */
    void login(String owner) {

        Marker tempMarker = markers.get(Configuration.VALUE_DEFAULT_NAME);
        if (tempMarker == null) {
            return;
        }
        markers.remove(Configuration.VALUE_DEFAULT_NAME);
        if (markers.get(owner) == null) {
            markers.put(owner, tempMarker);
        } else {
            tempMarker.remove();
        }

        // The icon goes to the owner's marker, the placeholder or the one the owner already had.
        if (mapsActivity.getFileStreamPath(LocationMarkersThumbnail.getMarkersThumbnailName(owner)).exists()) {
            markers.get(owner).setIcon(BitmapDescriptorFactory.fromFile(LocationMarkersThumbnail.getMarkersThumbnailName(owner)));
        }
        // Focus that still points at the placeholder name moves to the owner, so later lookups
        // find the rekeyed marker.
        if (targetOnFocus.equals(Configuration.VALUE_DEFAULT_NAME)) {
            targetOnFocus = owner;
        }
    }

    /**
     * Only swaps the icon when a thumbnail file exists; otherwise the marker keeps its current
     * icon.
     */
    void reloadSelfThumbnail() {
        String owner = Preferences.getString(mapsActivity.getApplicationContext(), "@", null);
        if (owner == null) {
            return;
        }
        Marker selfMarker = markers.get(owner);
        if (selfMarker == null) {
            return;
        }
        if (mapsActivity.getFileStreamPath(LocationMarkersThumbnail.getMarkersThumbnailName(owner)).exists()) {
            selfMarker.setIcon(BitmapDescriptorFactory.fromFile(LocationMarkersThumbnail.getMarkersThumbnailName(owner)));
        }
    }

    /**
     * Clears every marker and the circle, but leaves targetOnFocus and locationQueryTs as they
     * are.
     */
    void reset() {
        for (Marker tempMarker : markers.values()) {
            tempMarker.hideInfoWindow();
            tempMarker.remove();
        }
        markers.clear();
        circle.remove();
    }

    void remove(String owner) {
        Marker tempMarker = markers.get(owner);
        if (tempMarker == null) {
            return;
        }
        markers.remove(owner);
        tempMarker.remove();
        // The circle belongs only to the focused marker, so it is dropped only when that owner
        // goes.
        if (owner.equals(targetOnFocus)) {
            circle.remove();
        }
    }

    /**
     * A null marker falls back to the focused owner's marker. The tag must hold the separator with
     * a number after it, as addLocationMarker writes it.
     */
    private void showCircle(Marker marker) {
        if (marker == null) {
            marker = markers.get(targetOnFocus);
        }
        if (marker == null) {
            return;
        }
        String[] tagData = String.valueOf(marker.getTag()).split(TAG_SEPARATOR, 2);
        if (circle != null) {
            circle.remove();
        }
        Double accuracy = Double.parseDouble(tagData[1]);
        // An accuracy above the minimum is drawn red, with the minimum taken off the radius. With
        // a minimum of M, an accuracy of M + 15 gives a red circle of 15 m, while anything at or
        // below M keeps the blue fill and its full radius.
        if (accuracy > Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN) {
            accuracy -= Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN;
            circleOptions.fillColor(0x11FF0000);
            circleOptions.strokeColor(0xFFFF0000);
        } else {
            circleOptions.fillColor(0x110000FF);
            circleOptions.strokeColor(0xFF888888);
        }
        // A negative value is drawn at its absolute size.
        if (accuracy < 0) {
            accuracy *= -1;
        }
        circleOptions.radius(accuracy);
        circleOptions.center(marker.getPosition());
        circle = googleMap.addCircle(circleOptions);
    }

    /**
     * Does the same z-index swap and circle as focusLocationMarker, but without moving the camera
     * or opening the info window.
     */
    private void setFocus() {
        Marker tempMarker = markers.get(targetOnFocus);
        if (tempMarker != null) {
            if (markerOnFocus != null) {
                markerOnFocus.hideInfoWindow();
                markerOnFocus.setZIndex(0);
            }
            tempMarker.setZIndex(1);
            markerOnFocus = tempMarker;
            showCircle(markerOnFocus);
        }
    }

    /**
     * Does nothing if the focused owner has no marker. The previous focus drops back to z-index 0
     * and loses its info window. true zooms to the configured focus level; false only pans.
     */
    void focusLocationMarker(boolean alsoAnimateCamera) {
        Marker tempMarker = markers.get(targetOnFocus);
        if (tempMarker != null) {
            if (markerOnFocus != null) {
                markerOnFocus.hideInfoWindow();
                markerOnFocus.setZIndex(0);
            }
            if (alsoAnimateCamera) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempMarker.getPosition(), Configuration.VALUE_MAP_FOCUS_ZOOM));
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(tempMarker.getPosition()));
            }
            tempMarker.setZIndex(1);
            tempMarker.showInfoWindow();
            markerOnFocus = tempMarker;
            showCircle(markerOnFocus);
        }
    }

    /**
     * A new owner gets a marker with their thumbnail if one exists, else the default contact icon.
     * An existing marker is moved and retitled in place and keeps its icon, and its tag is
     * rewritten so the circle uses the new accuracy.
     */
    void addLocationMarker(String owner, String name, double latitude, double longitude, int accuracy) {
        Marker tempMarker = markers.get(owner);
        LatLng position = new LatLng(latitude, longitude);
        if (tempMarker == null) {
            tempMarker = googleMap.addMarker(
                    new MarkerOptions().position(position).title(name)
            );
            tempMarker.setTag(owner + TAG_SEPARATOR + accuracy);
            markers.put(owner, tempMarker);
            if (mapsActivity.getFileStreamPath(LocationMarkersThumbnail.getMarkersThumbnailName(owner)).exists()) {
                tempMarker.setIcon(BitmapDescriptorFactory.fromFile(LocationMarkersThumbnail.getMarkersThumbnailName(owner)));
            } else {
                tempMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_contact));
            }
        } else {
            tempMarker.setTag(owner + TAG_SEPARATOR + accuracy);
            // The info window stays hidden until focusLocationMarker opens it again.
            tempMarker.hideInfoWindow();
            tempMarker.setPosition(position);
            tempMarker.setTitle(name);
        }
    }

    /**
     * Loads contact locations off the main thread, then places markers and picks the focus
     * behaviour on the main thread.
     */
    private static class LoadDbAsync extends AsyncTask<Void, Void, List<Contact>> {
        LocationMarkers locationMarkers;
        ContactDatabase contactDatabase;
        PurchaseDatabase purchaseDatabase;
        boolean zoomOnFocus;
        int freeUser;
        String owner;

        LoadDbAsync(Context context, LocationMarkers locationMarkers, boolean zoomOnFocus) {
            this.contactDatabase = ContactDatabase.getInstance(context);
            this.purchaseDatabase = PurchaseDatabase.getInstance(context);
            this.locationMarkers = locationMarkers;
            // Free slots come from key "C", defaulting to 3.
            this.freeUser = Preferences.getInteger(context, "C", 3);
            this.owner = Preferences.getString(context, "@", null);
            this.zoomOnFocus = zoomOnFocus;
        }

        @Override
        protected List<Contact> doInBackground(Void... voids) {
            // Milliseconds times 1,000,000, so the purchase query receives nanoseconds.
            long ts = System.currentTimeMillis() * 1000000L;
            int unexpiredPurchases = purchaseDatabase.purchaseDao().getPaidSlots(owner, ts);
            // The row limit is one more than free plus paid slots; with the default 3 free slots
            // and 2 unexpired purchases it is 6.
            return contactDatabase.contactDao().getObtainedActiveAndSelfLocation(owner, 1 + freeUser + unexpiredPurchases, locationMarkers.locationQueryTs);
        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            boolean focusExists = false;
            for (Contact contact : contacts) {
                locationMarkers.addLocationMarker(contact.getTarget(), contact.getName(), contact.getLatitude(), contact.getLongitude(), contact.getAccuracy());
                // The owner's own rows never advance locationQueryTs, so only other contacts'
                // update times bound the next query.
                if (!contact.getTarget().equals(owner) && contact.getLocationUpdated() > locationMarkers.locationQueryTs) {
                    locationMarkers.locationQueryTs = contact.getLocationUpdated();
                }
                if (contact.getTarget().equals(locationMarkers.targetOnFocus)) {
                    focusExists = true;
                }
            }
            // An explicit zoom request wins. Otherwise the camera pans only when follow mode is on
            // and the focused owner was in this batch. In every other case focus is set without
            // moving the camera.
            if (zoomOnFocus) {
                locationMarkers.focusLocationMarker(true);
            } else if (focusExists && locationMarkers.targetOnFollow) {
                locationMarkers.focusLocationMarker(false);
            } else {
                locationMarkers.setFocus();
            }
        }
    }

    /**
     * With resets set, locationQueryTs is cleared before the task starts, so the query begins
     * again from 0.
     */
    void loadDatabase(boolean resets, boolean zoomOnFocus) {
        if (resets) {
            locationQueryTs = 0;
        }
        new LoadDbAsync(mapsActivity.getApplicationContext(), this, zoomOnFocus)
                .executeOnExecutor(MapsActivity.getThreadPoolExecutor());
    }
}
