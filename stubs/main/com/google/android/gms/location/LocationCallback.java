/*
 * Stand-in for Google Play services' location callback, which is not served here.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
