/*
 * Stores an ad display switch and an ad timestamp in the activity's private preferences, and
 * notifies registered listeners when the switch flips. One shared instance is built from the first
 * Activity passed to getInstance.
 */
package com.cylaria.weathernow.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylaria.weathernow.listener.AdDisplayListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Display ads preferences
 */
public class AdPreferences {

    private static AdPreferences instance;

    private SharedPreferences preferences;

    private List<AdDisplayListener> listeners;

    private AdPreferences(Activity activity) {
        Log.d("WN$AdP", "New created");
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
        this.listeners = new ArrayList<>();
    }

    /**
     * Synchronized lazy singleton. The preferences come from the first Activity given, and later
     * arguments are ignored.
     */
    public synchronized static AdPreferences getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdPreferences(activity);
        }
        return instance;
    }

    /**
     * Returns the epoch (time 0) when no time has been saved.
     */
    public Date getAdTime() {
        Log.d("WN$AdP", "Getting time");
        long dateValue = this.preferences.getLong("adTime", 0);
        return new Date(dateValue);
    }

    /**
     * Stores an absolute time: now plus the offset. An offset of 3600000 ms saves a moment one
     * hour from now.
     */
    public void setAdTime(long timeFromNow) {
        Log.d("WN$AdP", "Setting time");

        long timeMillis = new Date().getTime() + timeFromNow;
        this.preferences.edit().putLong("adTime", timeMillis).apply();
    }

    public void addListener(final AdDisplayListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Ads are shown by default until the switch is toggled off.
     */
    public Boolean getAdDisplay() {
        Log.d("WN$AdP", "getAdDisplay");
        return this.preferences.getBoolean("adDisplay", true);
    }

    public void removeListener(final AdDisplayListener listener) {
        this.listeners.remove(listener);
    }

    public void toggleAdDisplay() {
        Log.d("WN$AdP", "toggleAdDisplay");

        // Reads with the same default of true, so the first toggle stores false.
        Boolean adDisplay = !this.preferences.getBoolean("adDisplay", true);
        this.preferences.edit().putBoolean("adDisplay", adDisplay).apply();

        // apply updates the in-memory value at once, so a listener that calls getAdDisplay already
        // sees the new value.
        for (AdDisplayListener listener: this.listeners) {
            listener.onAdDisplayChanged(adDisplay);
        }
    }
}
