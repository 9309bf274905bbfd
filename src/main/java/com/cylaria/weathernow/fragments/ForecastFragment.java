/*
 * Lists hourly forecast entries from now onward. A location-driven refresh fetches the forecast on
 * a background thread, keeps only entries not earlier than the current time, and posts them to the
 * main thread, where updateWeatherMode builds a new adapter with the current unit. The entries are
 * cached under "LastWeatherForecast" on pause and listed again on resume. The sunrise and sunset
 * used to pick icons are read once in onCreate from the current-weather cache.
 */
package com.cylaria.weathernow.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cylaria.weathernow.R;
import com.cylaria.weathernow.RemoteConfigHelper;
import com.cylaria.weathernow.WeatherInfo;
import com.cylaria.weathernow.adapters.ForecastAdapter;
import com.cylaria.weathernow.manager.WeatherDataManager;
import com.cylaria.weathernow.forecast.DayForecast;
import com.cylaria.weathernow.forecast.Forecast;
import com.cylaria.weathernow.forecast.HourlyWeather;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ForecastFragment extends BaseWeatherFragment {

    private ForecastAdapter adapter;
    private ListView forecastList;

    private long sunrise;
    private long sunset;

    private List<HourlyWeather> forecastItems;

    public ForecastFragment() {
        super("WN$WeatherFCF", RemoteConfigHelper.forecastCheckInterval,
                RemoteConfigHelper.forecastCheckMinInterval, "LastForecastUpdate");
    }


    /**
     * Walks the days in order and each day's entries in order, so the result keeps the order given
     * by the forecast; an entry at exactly the current millisecond is kept.
     */
    private List<HourlyWeather> getUpcomingEntries(Forecast weatherForecast) {
        List<HourlyWeather> forecastItems = new ArrayList<>();
        Date now = new Date();
        for (DayForecast day : weatherForecast.days) {
            for (HourlyWeather forecastItem : day.getEntries()) {
                if (!forecastItem.getTime().before(now)) {
                    forecastItems.add(forecastItem);
                }
            }
        }
        return forecastItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // Only the list is looked up here; its adapter is set later, once entries exist.
        initRootView(inflater, container, R.layout.forcaset_weather_fragment);
        forecastList = rootView.findViewById(R.id.list_24h);
        return rootView;
    }

    @Override
    protected void updateWeatherByLocation(final Location location) {
        if (location == null) {
            return;
        }
        Log.d(tag, "updateWeatherDataByLocation");
        analytics.logEvent("update_weather_forecast", city);
        new Thread() {
            public void run() {
                final Forecast weatherForecast =
                        WeatherDataManager.getForecastByLocation(location, language);

                if (weatherForecast == null) {
                    return;
                }
                // Filtering happens on the worker thread; only the assignment and the adapter swap
                // are posted.
                final List<HourlyWeather> upcomingEntries = getUpcomingEntries(weatherForecast);

                // The list, adapter and view are only touched on the main thread, where
                // updateWeatherMode lists the entries in the current unit.
                handler.post(new Runnable() {
                    public void run() {
                        forecastItems = upcomingEntries;
                        updateWeatherMode();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeatherInfo lastData = cacheStore.get("LastWeather", WeatherInfo.class);
        if (lastData != null) {
            // Times come from the last current-weather result saved by CurrentWeatherFragment, and
            // stay fixed for this fragment's lifetime.
            this.sunrise = lastData.sunrise;
            this.sunset = lastData.sunset;
        } else {
            Calendar defaultTime = GregorianCalendar.getInstance();
            // Only the time of day is intended to matter.
            defaultTime.set(2000, Calendar.FEBRUARY, 1, 6, 0);
            this.sunrise = defaultTime.getTime().getTime();
            defaultTime.set(2000, Calendar.FEBRUARY, 1, 18, 0);
            this.sunset = defaultTime.getTime().getTime();
        }
    }

    @Override
    protected void updateWeatherMode() {
        // The adapter holds the unit it was built with, so a unit change is shown by replacing the
        // adapter rather than notifying it.
        if (forecastItems != null) {
            this.adapter = new ForecastAdapter(activity, forecastItems,
                    temperatureUnit, typeface, sunrise, sunset);
            forecastList.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume; the cached entries are listed with the current unit, and
        // if nothing was cached the list keeps its current adapter.
        forecastItems = cacheStore.getList("LastWeatherForecast", HourlyWeather[].class);
        if (forecastItems != null) {
            this.adapter = new ForecastAdapter(activity, forecastItems, temperatureUnit,
                    typeface, sunrise, sunset);
            forecastList.setAdapter(this.adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved after the base pause so the next onResume restores the same entries.
        cacheStore.put("LastWeatherForecast", forecastItems);
    }
}
