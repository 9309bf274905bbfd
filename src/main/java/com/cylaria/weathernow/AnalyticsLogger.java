package com.cylaria.weathernow;

import android.app.Activity;
import android.util.Log;

/**
 * Writes analytics events, each with its city, to the Android log; no analytics service is
 * reached.
 */
public class AnalyticsLogger {

    private static AnalyticsLogger instance;

    private AnalyticsLogger() {
        Log.d("WN$Analytics", "New created");
    }

    public synchronized static AnalyticsLogger getInstance(Activity activity) {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void logEvent(String event, String city) {
        // MainActivityTest counts events by this tag and by the "event: city" prefix, so changing
        // either breaks those tests.
        Log.i("WN$Analytics", event + ": " + city);
    }
}
