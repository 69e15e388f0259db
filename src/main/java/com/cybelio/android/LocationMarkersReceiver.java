/*
 * Reloads map markers on the location-update broadcast and removes one owner's marker on the
 * remove broadcast, handing both to LocationMarkers.
 */
package com.cybelio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationMarkersReceiver extends BroadcastReceiver {
    LocationMarkers locationMarkers;

    LocationMarkersReceiver(LocationMarkers locationMarkers) {
        this.locationMarkers = locationMarkers;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(context.getResources().getString(R.string.location_marker_update))) {
            // Passing false, false keeps locationQueryTs and leaves the camera zoom alone.
            locationMarkers.loadDatabase(false, false);
        } else if (action != null && action.equals(context.getString(R.string.location_marker_remove))) {
            // The owner to remove comes from extra "T".
            String target = intent.getStringExtra("T");
            locationMarkers.remove(target);
        }
    }
}
