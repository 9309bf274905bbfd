/*
 * Gives both weather screens a shared lifecycle: onCreate looks up the app-wide services, and
 * initRootView must run while the view is built so the ad views exist. onResume registers for
 * location, unit and ad-setting events and restores the last fetch time and city from the cache;
 * onPause unregisters and saves them back. Location events drive refreshes: onLocationChanged
 * weighs elapsed time and a change of city before calling the subclass hook
 * updateWeatherByLocation, while subclasses fill in the empty hooks to fetch data, show a city and
 * redraw for a unit.
 */
package com.cylaria.weathernow.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cylaria.weathernow.AnalyticsLogger;
import com.cylaria.weathernow.R;
import com.cylaria.weathernow.listener.AdDisplayListener;
import com.cylaria.weathernow.listener.LocationListener;
import com.cylaria.weathernow.listener.WeatherModeListener;
import com.cylaria.weathernow.manager.LocationTracker;
import com.cylaria.weathernow.storage.AdPreferences;
import com.cylaria.weathernow.storage.HardCache;
import com.cylaria.weathernow.storage.WeatherModePreferences;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public abstract class BaseWeatherFragment extends Fragment implements
        AdDisplayListener, LocationListener, WeatherModeListener {

    String language;
    String city;
    Location location;

    Activity activity;
    LocationTracker locationProvider;
    AnalyticsLogger analytics;

    HardCache cacheStore;
    AdPreferences adsScheduler;
    WeatherModePreferences preferences;
    final String tag;

    /**
     * Milliseconds that must pass since the last fetch before a time-driven refresh; a zero
     * argument becomes 3600000, one hour.
     */
    int timeInterval;
    /**
     * Minimum milliseconds since the last fetch before a change of city alone triggers a refresh;
     * zero also becomes one hour.
     */
    int locationUpdateInterval;

    /**
     * Cache key under which lastUpdate is kept across pauses, so each subclass tracks its own
     * fetch time.
     */
    private final String cacheKey;
    private Date lastUpdate;

    WeatherModePreferences.TemperatureUnit temperatureUnit;

    AdView adView;
    View adMessage;
    Handler handler;
    Typeface typeface;
    View rootView;

    public BaseWeatherFragment(String tag, int timeInterval, int locationUpdateInterval, String cacheKey) {
        this.tag = tag;
        this.timeInterval = (timeInterval == 0) ? 3600000 : timeInterval;
        this.locationUpdateInterval = (locationUpdateInterval == 0) ? 3600000 : locationUpdateInterval;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.d(tag, "Base-onCreate");
        super.onCreate(bundle);
        activity = getActivity();
        handler = new Handler();
        // Needs the fragment to be attached; requireNonNull fails fast if getActivity returned
        // null. The icon font is loaded once here and shared by this fragment's views and
        // adapters.
        typeface = Typeface.createFromAsset(Objects.requireNonNull(activity).getAssets(), "fonts/weather.ttf");
        analytics = AnalyticsLogger.getInstance(activity);
        adsScheduler = AdPreferences.getInstance(activity);
        preferences = WeatherModePreferences.getInstance(activity);
        locationProvider = LocationTracker.getInstance(activity);
        temperatureUnit = preferences.getWeatherMode();
        cacheStore = HardCache.getInstance(activity);
    }

    protected void initRootView(LayoutInflater inflater, ViewGroup container, int layout) {
        rootView = inflater.inflate(layout, container, false);
        adView = rootView.findViewById(R.id.adView);
        adMessage = rootView.findViewById(R.id.ad_message);
        // Ad views start hidden; they are shown only after an ad loads or when ads are switched
        // on.
        setAdsVisible(false);
    }

    @Override
    public void onWeatherModeChanged(WeatherModePreferences.TemperatureUnit weatherMode) {
        Log.d(tag, "weatherModeChanged");
        temperatureUnit = weatherMode;
        updateWeatherMode();
    }

    @Override
    public void onAdDisplayChanged(Boolean adsEnabled) {
        if (adsEnabled) {
            Toast.makeText(activity, "Showing Ads", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "No more Ads", Toast.LENGTH_LONG).show();
        }
        setAdsVisible(adsEnabled);
    }

    @Override
    public void onLocationChanged(Location location, String cityKey) {
        Log.d(tag, "Base-LocationUpdated: City=" + cityKey + ", Lat=" + location.getLatitude() + ", Long=" + location.getLongitude());
        this.location = location;

        boolean isUpdateNeeded = false;

        // A city counts as changed only when a non-empty key differs from the one stored at the
        // last fetch.
        boolean isNeedToUpdateCity = cityKey != null && !cityKey.isEmpty()
                && !cityKey.equals(city);

        if (isNeedToUpdateCity) {
            // The label is updated right away, even when the interval checks below skip the fetch.
            updateCity(cityKey);
        }

        // Locking on the class object serialises location events across all instances, so a second
        // event on the same screen sees the lastUpdate written by the first.
        synchronized (BaseWeatherFragment.class) {
            Date newUpdate = new Date();

            // With the defaults, a new city 45 minutes after the last fetch waits, since 2700000
            // ms is under the 3600000 ms minimum; after 61 minutes it refreshes.
            if (isNeedToUpdateCity && newUpdate.getTime() - lastUpdate.getTime() >= locationUpdateInterval) {
                analytics.logEvent("update_due_location", city);
                Log.d(tag, "UpdateDueLocation");
                isUpdateNeeded = true;
            }

            // Checked only if the city rule did not already fire.
            if (!isUpdateNeeded && newUpdate.getTime() - lastUpdate.getTime() >= timeInterval) {
                analytics.logEvent("update_due_time", city);
                Log.d(tag, "UpdateDueTime");
                isUpdateNeeded = true;
            }

            if (!isUpdateNeeded) {
                return;
            }

            // The city is taken as given, so a time-driven refresh with a null key leaves city
            // null.
            city = cityKey;
            lastUpdate = new Date();
            // Runs while the lock is held; both subclasses start a background thread here, so the
            // lock is released quickly.
            updateWeatherByLocation(this.location);
        }
    }

    void setAdsVisible(Boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        adView.setVisibility(visibility);
        adMessage.setVisibility(visibility);
    }

    protected void updateCity(String cityName) {
    }

    protected void updateWeatherByLocation(Location location) {
    }

    protected void updateWeatherMode() {
    }

    void loadAds() {
        Date adsTime = adsScheduler.getAdTime();
        Date dateNow = new Date();
        // Ads are requested only when display is enabled and the scheduled ad time is now or
        // earlier.
        if (adsScheduler.getAdDisplay() && adsTime.compareTo(dateNow) <= 0) {
            Log.d(tag, "Ads Showing");
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getString(R.string.my_test_device_id))
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    analytics.logEvent("ads_loaded", city);
                    // The views become visible only once loading succeeds; a failure just logs its
                    // error code.
                    setAdsVisible(true);
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    analytics.logEvent("ads_load_failed_" + errorCode, city);
                }

                @Override
                public void onAdOpened() {
                    Log.d(tag, "onAdOpened");
                    // Opening an ad hands two days in milliseconds to the scheduler; the ad time
                    // read back afterwards is what loadAds compares with now on later resumes.
                    adsScheduler.setAdTime(2 * AlarmManager.INTERVAL_DAY);
                    Date adsNextShowDate = adsScheduler.getAdTime();
                    Log.d(tag, "Ads Next Show: " + adsNextShowDate);
                    analytics.logEvent("ads_opened", city);
                }
            });
            analytics.logEvent("ads_init", city);
        } else {
            Log.d(tag, "Ads Not showing");
            analytics.logEvent("ads_skipped", city);
            setAdsVisible(false);
        }
    }

    @Override
    public void onResume() {
        Log.d(tag, "Base-onResume");
        super.onResume();

        language = Locale.getDefault().getLanguage();
        adsScheduler.addListener(this);
        preferences.addListener(this);
        locationProvider.addListener(this);
        // With nothing cached, time 0 makes the next location event overdue by any interval,
        // forcing a fetch.
        lastUpdate = cacheStore.get(cacheKey, Date.class);
        if (lastUpdate == null) {
            lastUpdate = new Date(0);
        }
        city = cacheStore.get("LastKnownCity", String.class);
        // Runs on every resume, so the ad schedule is checked again each time the screen returns.
        loadAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(tag, "Base-onPause");
        // Removes the same three listeners added in onResume, then saves the fetch time and city
        // so the next onResume restores them.
        adsScheduler.removeListener(this);
        preferences.removeListener(this);
        locationProvider.removeListener(this);
        cacheStore.put(cacheKey, lastUpdate);
        cacheStore.put("LastKnownCity", city);
    }

}
