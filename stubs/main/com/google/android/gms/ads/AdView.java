/*
 * Stand-in for the Google Mobile Ads AdView, which is not served here; no ad service is reached.
 * It shows its layout text as a plain ad block, reports every request as loaded and a click as
 * the ad being opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        });
    }

    /**
     * Reports the ad loaded once the current call has returned, to the listener set by then.
     */
    public void loadAd(AdRequest adRequest) {
        // Unlike the real AdView, this never reports a failed load.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
