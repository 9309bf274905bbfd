/*
 * Keeps one process-wide tracker that asks the fused location provider for high-accuracy updates
 * and passes each fix to registered listeners. The request and callback are built once in the
 * constructor. startLocationUpdates and stopLocationUpdates attach and detach that same callback,
 * so they work as a pair. On each result the callback looks up a city name through the geocoder
 * before notifying listeners. It passes an empty name when the lookup is unavailable or fails.
 */
package com.cylaria.weathernow.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cylaria.weathernow.RemoteConfigHelper;
import com.cylaria.weathernow.listener.LocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationTracker {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LocationTracker instance;

    private FusedLocationProviderClient fusedClient;

    private LocationRequest locationRequest;

    private LocationCallback locationCallback;

    private Geocoder geocoder;

    private List<LocationListener> listeners;

    private LocationTracker(Context context) {
        Log.d("WN$LocationM", "New created");

        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationRequest = createLocationRequest();
        this.locationCallback = createLocationCallback();
        this.geocoder = new Geocoder(context, Locale.getDefault());
        this.listeners = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Only the first caller's
     * Activity is used; later calls reuse this tracker and ignore their argument.
     */
    public synchronized static LocationTracker getInstance(Activity activity) {
        if (instance == null) {
            instance = new LocationTracker(activity);
        }
        return instance;
    }

    private LocationRequest createLocationRequest() {
        Log.d("WN$LocationM", "Location request created");

        LocationRequest locationRequest = new LocationRequest();
        // The interval is read from RemoteConfigHelper once, when the tracker is built, so later
        // changes to that value don't reach an existing tracker. Setting the fastest interval to
        // the same value keeps updates from arriving more often than that one period, in
        // milliseconds.
        locationRequest.setInterval(RemoteConfigHelper.locationUpdateInterval);
        locationRequest.setFastestInterval(RemoteConfigHelper.locationUpdateInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    private LocationCallback createLocationCallback() {
        Log.d("WN$LocationM", "Location callback created");

        return new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result ends the callback without notifying any listener.
                if (locationResult == null) {
                    Log.e("WN$LocationM", "Location is not available");
                    return;
                }

                Location location = locationResult.getLastLocation();
                Log.d("WN$LocationM", "Location result: lon = " + location.getLongitude() + ", lat ="+ location.getLatitude());

                // Stays empty unless a geocoder is present and returns an address.
                String cityName = "";
                if (Geocoder.isPresent()) {
                    try {
                        Log.d("WN$LocationM", "GeoCoder getting city");
                        // Asks for at most one address. An empty list makes get(0) throw, and the
                        // catch below turns that, like any I/O failure, into an empty city name.
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        Address address = addressList.get(0);
                        cityName = address.getLocality();
                        Log.i("WN$LocationM", "GeoCoder city: " + cityName);
                    } catch (Throwable e) {
                        Log.w("WN$LocationM", "GeoCoder Fail to get location data from GeoCoder, e: " + e.toString());
                    }
                } else {
                    Log.w("WN$LocationM", "GeoCoder not presents");
                }

                // Every registered listener receives the same location and city, in the order the
                // listeners were added.
                for (LocationListener listener : listeners) {
                    listener.onLocationChanged(location, cityName);
                }
            }
        };
    }

    /**
     * The lint permission check is suppressed here, so callers must already hold location
     * permission before calling this.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        Log.d("WN$LocationM", "Start location updates");

        // Passing this same callback object lets stopLocationUpdates later remove exactly this
        // registration.
        if (this.fusedClient != null && this.locationCallback != null) {
            this.fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Duplicates, judged by equals, are skipped so a listener is never notified twice for one fix.
     */
    public void addListener(LocationListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void stopLocationUpdates() {
        Log.d("WN$LocationM", "Stop location updates");

        if (this.fusedClient != null && this.locationCallback != null) {
            this.fusedClient.removeLocationUpdates(this.locationCallback);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(LocationListener listener) {
        this.listeners.remove(listener);
    }

}
