/*
 * Stand-in for the Google Mobile Ads listener, which is not served here: a() is the ad loaded,
 * b() the ad opened.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
