/*
 * Counts app loads under the loadCount key in the activity's private preferences. One shared
 * instance is built from the first Activity passed to getInstance, and later arguments are
 * ignored.
 */
package com.cylaria.weathernow.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppLoadCount {

    private static AppLoadCount instance;

    private SharedPreferences preferences;

    private AppLoadCount(Activity activity) {
        Log.d("WN$AppLoadC", "New created");
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public synchronized static AppLoadCount getInstance(Activity activity) {
        if (instance == null) {
            instance = new AppLoadCount(activity);
        }
        return instance;
    }

    public long getLoadCount() {
        Log.d("WN$AdP", "Getting Load Count");
        // Reports 1 when nothing has been stored yet.
        return this.preferences.getLong("loadCount", 1);
    }

    public void incrementLoadCount() {
        Log.d("WN$AdP", "Increment Counter");

        // Counting starts from 0 when the key is absent, so the first increment stores 1. Each
        // later call adds one to the saved value.
        long value = this.preferences.getLong("loadCount", 0);
        value ++;

        this.preferences.edit().putLong("loadCount", value).apply();
    }
}
