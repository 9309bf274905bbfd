/*
 * Shows the current conditions for the tracked location. A location-driven refresh fetches on a
 * background thread, swaps in the tracked city name, and hands the result to handleResponse, which
 * keeps it and posts renderWeatherData to the main-thread handler. A unit change re-renders the
 * kept data the same way. The last result is cached under "LastWeather" on pause and drawn
 * straight away on resume, before any new fetch.
 */
package com.cylaria.weathernow.fragments;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylaria.weathernow.R;
import com.cylaria.weathernow.RemoteConfigHelper;
import com.cylaria.weathernow.WeatherFormatter;
import com.cylaria.weathernow.WeatherInfo;
import com.cylaria.weathernow.manager.WeatherDataManager;
import com.cylaria.weathernow.storage.WeatherModePreferences;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CurrentWeatherFragment extends BaseWeatherFragment {

    WeatherInfo weatherData;
    /**
     * Captured when the fragment is created, so the date line shows that moment rather than the
     * time of each render.
     */
    Calendar calendar = Calendar.getInstance();

    TextView cityField;
    TextView temperatureField;
    TextView humidityField;
    TextView descriptionField;

    TextView temperatureSignField;
    TextView weatherIconView;
    TextView dateField;

    TextView sunsetValue;
    TextView sunriseValue;


    public CurrentWeatherFragment() {
        // Passes the tag, the check intervals from remote configuration, and the cache key for
        // this screen's last fetch time.
        super("WN$WeatherF", RemoteConfigHelper.weatherCheckInterval,
                RemoteConfigHelper.weatherCheckMinInterval, "LastWeatherUpdate");
    }

    private void handleResponse(WeatherInfo weatherData) {
        Log.d(tag, "handleResponse");
        final WeatherInfo weather = weatherData;
        this.weatherData = weatherData;

        // The handler was created in onCreate on the main thread, so views are touched there even
        // when a fetch thread calls in; a null result is stored but draws nothing.
        handler.post(new Runnable() {
            public void run() {
                if (weather != null) {
                    renderWeatherData(weather);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void renderWeatherData(WeatherInfo weatherData) {
        Log.d(tag, "renderWeatherData");
        // Any exception is logged, and the fields not yet reached keep their previous text.
        try {
            // Falls back to the country code when the city name is missing or empty.
            String city = (weatherData.cityName != null && !weatherData.cityName.isEmpty()) ?
                    weatherData.cityName : weatherData.country;

            cityField.setText(city);
            humidityField.setText(weatherData.humidity);

            // temperature
            double temperature = weatherData.temperature;
            // Stored temperatures are Celsius; 25 °C shows as 25 × 9 / 5 + 32 = 77 °F, rounded to
            // a whole number by "%.0f".
            if (temperatureUnit == WeatherModePreferences.TemperatureUnit.FAHRENHEIT) {
                temperature = temperature * 9.0 / 5.0 + 32.0;
            }
            temperatureField.setText(String.format(Locale.getDefault(), "%.0f", temperature));

            // sunrise\sunset
            Time sunrise = new Time(weatherData.sunrise);
            // sunrise and sunset are millisecond timestamps; java.sql.Time wraps them as Dates
            // that the shared time format prints.
            sunriseValue.setText(WeatherFormatter.timeFormat.format(sunrise));

            Time sunset = new Time(weatherData.sunset);
            sunsetValue.setText(WeatherFormatter.timeFormat.format(sunset));

            // date
            String currentDate = WeatherFormatter.dateLongFormat.format(calendar.getTime());
            dateField.setText(currentDate);

            // weather icon
            WeatherFormatter.showWeatherStatus(weatherData.conditionId, weatherData.sunrise, weatherData.sunset,
                    new Date().getTime(), activity, weatherIconView);

            // temperature description
            descriptionField.setText(weatherData.description);
        } catch (Exception e) {
            Log.e(tag, "Fail to update UI", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");

        initRootView(inflater, container, R.layout.current_weather_fragment);

        cityField = rootView.findViewById(R.id.city_field);

        sunriseValue = rootView.findViewById(R.id.sunrise_value);
        TextView sunriseField = rootView.findViewById(R.id.sunrise_field);

        sunsetValue = rootView.findViewById(R.id.sunset_value);
        TextView sunsetField = rootView.findViewById(R.id.sunset_field);

        humidityField = rootView.findViewById(R.id.humidity_field);
        temperatureField = rootView.findViewById(R.id.current_temperature_field);
        temperatureSignField = rootView.findViewById(R.id.current_temperature_sign);
        weatherIconView = rootView.findViewById(R.id.weather_icon);
        dateField = rootView.findViewById(R.id.date_field);
        descriptionField = rootView.findViewById(R.id.description);

        TextView humiditySign = rootView.findViewById(R.id.humidity_sign);

        // All icon-like glyphs use the weather font loaded in onCreate.
        weatherIconView.setTypeface(typeface);
        sunriseField.setTypeface(typeface);
        sunsetField.setTypeface(typeface);
        humiditySign.setTypeface(typeface);

        // Sets the unit sign for the current preference; if no data is held yet, the posted render
        // does nothing.
        updateWeatherMode();

        return rootView;
    }

    @Override
    protected void updateWeatherByLocation(final Location location) {
        if (location == null) {
            return;
        }
        Log.d(tag, "updateWeatherDataByLocation");
        analytics.logEvent("update_weather_current", city);
        new Thread() {
            public void run() {
                final WeatherInfo weatherData = WeatherDataManager.
                        getWeatherByLocation(location, language);
                // A failed fetch returns null and leaves the last shown data in place.
                if (weatherData == null) {
                    return;
                }
                // The city from the location tracker replaces the name in the response; the base
                // class sets it just before calling this hook.
                if (city != null && !city.isEmpty()) {
                    weatherData.cityName = city;
                }
                handleResponse(weatherData);
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateWeatherMode() {
        Log.d(tag, "setWeatherMode");
        // Only the sign changes here; the number is converted from the stored Celsius value when
        // handleResponse re-renders.
        switch (temperatureUnit) {
            case CELSIUS:
                temperatureSignField.setText(getString(R.string.temperature_sign_celsius));
                break;
            case FAHRENHEIT:
                temperatureSignField.setText(getString(R.string.temperature_sign_fahrenheit));
                break;
        }
        handleResponse(this.weatherData);
    }

    @Override
    protected void updateCity(final String city) {
        // Posted to the handler so the label is written on the main thread, whichever thread
        // reports the location.
        handler.post(new Runnable() {
            public void run() {
                cityField.setText(city);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume, so listeners and the cached city are already restored; the
        // cached result is drawn directly because onResume runs on the main thread.
        weatherData = cacheStore.get("LastWeather", WeatherInfo.class);

        if (weatherData != null) {
            renderWeatherData(weatherData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved once listeners are removed, so the next onResume, or ForecastFragment's onCreate,
        // can read it.
        cacheStore.put("LastWeather", weatherData);
    }
}
