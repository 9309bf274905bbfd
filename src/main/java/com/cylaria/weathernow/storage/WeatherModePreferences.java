/*
 * Persists the chosen temperature unit in the activity's private preferences and tells registered
 * listeners each time it is set. One shared instance is built from the first Activity passed to
 * getInstance. The unit is stored as its enum position.
 */
package com.cylaria.weathernow.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylaria.weathernow.listener.WeatherModeListener;

import java.util.ArrayList;
import java.util.List;

public class WeatherModePreferences {

    private static WeatherModePreferences instance;

    private SharedPreferences preferences;

    private List<WeatherModeListener> listeners;

    private WeatherModePreferences(Activity activity) {
        Log.d("WN$WeatherModeP", "New created");
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
        this.listeners = new ArrayList<>();
    }

    public synchronized static WeatherModePreferences getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeatherModePreferences(activity);
        }
        return instance;
    }

    public TemperatureUnit getWeatherMode() {
        Log.d("WN$WeatherModeP", "Getting weather mode");
        // The stored int is an ordinal: 0, also the default, gives CELSIUS, and 1 gives
        // FAHRENHEIT.
        int weatherMode = this.preferences.getInt("weatherMode", 0);
        return TemperatureUnit.values()[weatherMode];
    }

    public void addListener(final WeatherModeListener listener) {
        // Duplicate listeners, judged by equals, are not added.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void setWeatherMode(TemperatureUnit weatherMode) {
        Log.d("WN$WeatherModeP", "Setting weather mode " + weatherMode);
        this.preferences.edit().putInt("weatherMode", weatherMode.ordinal()).apply();

        // Listeners are notified after the write is queued, even when the unit did not change.
        for (WeatherModeListener listener: listeners) {
            listener.onWeatherModeChanged(weatherMode);
        }
    }

    public void removeListener(final WeatherModeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Units are saved by ordinal, so reordering or inserting constants changes how saved
     * preferences are read back.
     */
    public enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }
}
