/*
 * Stand-in for Google Play services' location request, which is not served here: a(long) sets
 * the interval, b(long) the fastest interval, a(int) the priority.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest a(long interval) {
        this.interval = interval;
        return this;
    }

    /** LocationManager takes no fastest interval. */
    public LocationRequest b(long fastestInterval) {
        return this;
    }

    /** The GPS provider is always of high accuracy. */
    public LocationRequest a(int priority) {
        return this;
    }
}
