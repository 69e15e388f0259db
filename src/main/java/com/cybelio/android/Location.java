package com.cybelio.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

class Location {

    private static final String TAG = "Location";

    /*
     * Return a location request
     */
    static LocationRequest getSingleLocationRequest(int priority) {

        // Initialize location request and set configs
        LocationRequest locationRequest = new LocationRequest();
        // Each request asks for exactly one fix and expires after 50 seconds whether or not one
        // arrives.
        locationRequest.setPriority(priority);

        // 50 Seconds
        locationRequest.setExpirationDuration(50_000);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        // Return the request the caller will make
        return locationRequest;
    }


    /**
     * Shared by every call, so a fix from any request can serve as the fallback for a later
     * request within 30 seconds.
     */
    private static long lastLocationMillis;
    private static android.location.Location lastLocation = null;
    private static boolean isGPSLock = false;

    /*
     * Method requests for location updates
     */
    static void getFusedLocation(final Activity activity, final Context context,
                                 final PowerManager.WakeLock wakeLock, final WifiManager.WifiLock wifiLock,
                                 final LocationUpdate locationUpdate, boolean requiresConnection) {

        // Check if the device has connectivity
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every early return releases any held locks, because no callback will run later to
        // release them.
        if (connectivityManager == null) {
            //Activity may be null, so check before displaying Toasts
            if (activity != null) Toast.makeText(activity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            return;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Check if this request will produce any useful result
        final boolean isConnected;
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        } else {
            isConnected = false;
            // Without connectivity the request continues only when requiresConnection is false;
            // isConnected is still reported to the callback.
            if (requiresConnection) {
                //A connection is required but not available, so release the locks
                if (activity != null) Toast.makeText(activity, "Connection Error", Toast.LENGTH_SHORT).show();
                if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
                return;
            }
        }

        // Request for the location service
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            if (activity != null) Toast.makeText(activity, "Operation Unsuccessful", Toast.LENGTH_SHORT).show();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            return;
        }

        // A time-out feature to use if the maximum period has elapsed and location was not retrieved
        final Handler localLocationHandler = new Handler();

        // Callback for location results from the fused location provider
        final LocationCallback fusedLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Call parent
                super.onLocationResult(locationResult);

                if (locationResult == null) return;
                // Get location result
                android.location.Location location = locationResult.getLastLocation();
                if (location == null) return;

                // Remove this callback listener
                LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(this);
                // Remove the pending time-out callbacks. Only respond to the result
                localLocationHandler.removeCallbacksAndMessages(null);

                // Fused results have 101 added to their accuracy, the same adjustment as non-GPS
                // results in the listener below.
                location.setAccuracy(location.getAccuracy() + Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN);

                //Send back to user
                locationUpdate.onLocationUpdate(location, wakeLock, wifiLock, isConnected);
            }
        };

        // Location listener with callback
        final LocationListener localLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {

                // Remove callback if this was invoked by "network" with a fix that is kept
                if (location.getProvider().equals("network") && location.getAccuracy() < Configuration.VALUE_LOCATION_RETRIEVAL_TOWER_ACCURACY_MIN) {
                    locationManager.removeUpdates(this);
                    localLocationHandler.removeCallbacksAndMessages(null);
                }

                // Remove callback if this was invoked by "gps"
                if (location.getProvider().equals("gps")) {
                    locationManager.removeUpdates(this);
                    localLocationHandler.removeCallbacksAndMessages(null);
                }

                //Ignore non-GPS locations with an accuracy of 1000 or worse
                else if (location.getAccuracy() >= Configuration.VALUE_LOCATION_RETRIEVAL_TOWER_ACCURACY_MIN) {
                    return;
                }

                else {
                    //Add 101 to the accuracy of non-GPS locations
                    location.setAccuracy(location.getAccuracy() + Configuration.VALUE_LOCATION_RETRIEVAL_ACCURACY_MIN);
                }

                //Return to caller (gps/network locations)
                locationUpdate.onLocationUpdate(location, wakeLock, wifiLock, isConnected);

                //Keep current location as the last location
                lastLocationMillis = System.currentTimeMillis();
                // Only fixes from the listener are cached, not fused results.
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }

        };

        //Location retrieval failed
        final Runnable noProviderRunnable = new Runnable() {
            @Override
            public void run() {
                //Ensure all listeners are removed
                locationManager.removeUpdates(localLocationListener);
                LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(fusedLocationCallback);

                //Is a location available and saved? Use that
                if ((System.currentTimeMillis() - Configuration.VALUE_LOCATION_RETRIEVAL_NETWORK_VALIDITY_MILLIS) < lastLocationMillis) {
                    locationUpdate.onLocationUpdate(lastLocation, wakeLock, wifiLock, isConnected);
                } else {
                    // On failure with no recent fix the locks are released here; on success
                    // releasing them is left to the callback.
                    if(activity != null) Toast.makeText(activity, "Unable to retrieve location", Toast.LENGTH_SHORT).show();

                    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
                    if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
                }
                localLocationHandler.removeCallbacksAndMessages(null);
            }
        };
        //Called when gps failed to deliver a result
        final Runnable networkLocationRunnable = new Runnable() {
            @Override
            public void run() {

                //Ensure all listeners are removed
                locationManager.removeUpdates(localLocationListener);
                // Clears the pending GPS time-out before the fallback posts its own 25 second
                // time-out.
                localLocationHandler.removeCallbacksAndMessages(null);

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    //Send request using network provider
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                            getSingleLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
                            fusedLocationCallback, null);
                    //Handle the request if we get no response
                    localLocationHandler.postDelayed(noProviderRunnable, Configuration.VALUE_LOCATION_RETRIEVAL_NETWORK_MILLIS);
                }

                else localLocationHandler.post(noProviderRunnable);
            }
        };
        //Requests a location from the fused provider with a longer time-out
        final Runnable network2LocationRunnable = new Runnable() {
            @Override
            public void run() {

                //Ensure all listeners are removed
                locationManager.removeUpdates(localLocationListener);
                localLocationHandler.removeCallbacksAndMessages(null);

                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    //Send request using network provider
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                            getSingleLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
                            fusedLocationCallback, null);
                    //Handle the request if we get no response
                    localLocationHandler.postDelayed(noProviderRunnable, 50000);
                }

                else localLocationHandler.post(noProviderRunnable);
            }
        };


        // Runnable containing the code required to try using the GPS provider if it is enabled
        final Runnable localGPSRunnable = new Runnable() {
            @Override
            public void run() {

                //Stop all listeners
                locationManager.removeUpdates(localLocationListener);
                localLocationHandler.removeCallbacksAndMessages(null);

                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    //Send request using gps provider
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localLocationListener);
                    //Handle the request if we get no response
                    localLocationHandler.postDelayed(noProviderRunnable, Configuration.VALUE_LOCATION_RETRIEVAL_GPS_MILLIS);
                }

                else localLocationHandler.post(noProviderRunnable);    //Provider is not available
            }
        };


        // Check if permission is granted by the user
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // A wake lock or wifi lock is held: use the network provider
            if (wakeLock != null || wifiLock != null) {

                // Check if network provider is enabled
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    //Send request using network provider
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, localLocationListener);
                    //Handle the request if we get no response
                    localLocationHandler.postDelayed(noProviderRunnable, Configuration.VALUE_LOCATION_RETRIEVAL_NETWORK_MILLIS);
                }

                else localLocationHandler.post(noProviderRunnable); //Provider is not available

            }

            // No locks held: try gps first
            else {

                //Check if GPS provider is enabled
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // With no locks, GPS is tried first for 50 seconds and then the fused network
                    // request for 25 seconds, about 75 seconds in total.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localLocationListener);  //Send request using gps provider
                    localLocationHandler.postDelayed(networkLocationRunnable, Configuration.VALUE_LOCATION_RETRIEVAL_GPS_MILLIS); //Fall back to the fused request if we don't get a response
                }

                else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    if (activity != null) Toast.makeText(activity, "No GPS signal. Trying network.", Toast.LENGTH_SHORT).show();
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                            getSingleLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
                            fusedLocationCallback, null);
                    //Handle the fused request if we get no response
                    localLocationHandler.postDelayed(noProviderRunnable, Configuration.VALUE_LOCATION_RETRIEVAL_NETWORK_MILLIS);
                }

                else localLocationHandler.post(noProviderRunnable);   //Provider is not available
            }
        }

        // Permission wasn't granted by the user
        else {
            // Without fine location permission, no request is made and the locks are released at
            // once.
            if(activity != null) Toast.makeText(activity, "Insufficient Permission", Toast.LENGTH_SHORT).show();
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
    }
}
