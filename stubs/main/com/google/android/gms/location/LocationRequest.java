/*
 * Stand-in for Google Play services' location request, which is not served here.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** LocationManager takes no fastest interval. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    /** The GPS provider is always of high accuracy. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
