/*
 * Fetches current weather and forecast data from the OpenWeather API for a location and turns the
 * JSON into WeatherInfo and Forecast objects. Both public entry points build a URL template from
 * RemoteConfigHelper's base URL. That template passes through fetchWeatherJson and requestJson,
 * and the resulting JSON goes to a parser. Network errors, non-200 codes and missing fields are
 * logged and reach the caller as null rather than as an exception.
 */
package com.cylaria.weathernow.manager;

import android.location.Location;
import android.util.Log;

import com.cylaria.weathernow.RemoteConfigHelper;
import com.cylaria.weathernow.WeatherFormatter;
import com.cylaria.weathernow.WeatherInfo;
import com.cylaria.weathernow.forecast.DayForecast;
import com.cylaria.weathernow.forecast.Forecast;
import com.cylaria.weathernow.forecast.HourlyWeather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataManager {

    public static WeatherInfo getWeatherByLocation(Location location, String lang) {
        Log.d("WN$WeatherDataM", "Getting weather data by location ( lat:" + location.getLatitude() + ", lon:" + location.getLongitude());
        // Requests metric units, so temperatures come back in Celsius. fetchWeatherJson fills the
        // three %s placeholders with latitude, longitude and language, in that order.
        return parseWeather(fetchWeatherJson(location, lang, RemoteConfigHelper.openWeatherUrl + "weather?lat=%s&lon=%s&units=metric&lang=%s"));
    }

    private static WeatherInfo parseWeather(JSONObject data) {
        Log.d("WN$WeatherDataM", "Parsing weather data json");

        // A null input means the fetch failed, and it is passed straight through as null.
        if (data == null) {
            return null;
        }
        try {
            WeatherInfo weather = new WeatherInfo();
            weather.cityName = data.getString("name");
            weather.country = data.getJSONObject("sys").getString("country");
            // Only the first entry of the weather array supplies the description and condition id.
            JSONObject details = data.getJSONArray("weather").getJSONObject(0);
            weather.description = details.getString("description");
            JSONObject main = data.getJSONObject("main");
            weather.humidity = main.getString("humidity");
            weather.pressure = main.getString("pressure");
            weather.temperature = main.getDouble("temp");
            // dt is in Unix seconds, and multiplying by 1000 gives milliseconds, so 1600000000
            // becomes 1600000000000. Sunrise and sunset below are converted the same way but kept
            // as plain longs.
            weather.date = new Date(data.getLong("dt") * 1000);

            weather.conditionId = details.getInt("id");
            weather.sunrise = data.getJSONObject("sys").getLong("sunrise") * 1000;
            weather.sunset = data.getJSONObject("sys").getLong("sunset") * 1000;

            return weather;
        } catch (Exception e) {
            Log.e("WN$WeatherDataM", "One or more fields not found in the weather JSON data", e);
        }
        return null;
    }

    /**
     * Linear scan that matches on the start of the calendar day. Entries at 09:00 and 21:00 on the
     * same day map to one DayForecast, and the scan returns null while no day matches yet.
     */
    private static DayForecast findForecastByDate(List<DayForecast> dayForecasts, Date date) {
        for (DayForecast dayForecast : dayForecasts) {
            if (WeatherFormatter.startOfDay(dayForecast.getDate()) == WeatherFormatter.startOfDay(date)) {
                return dayForecast;
            }
        }
        return null;
    }

    private static JSONObject fetchWeatherJson(Location location, String lang, String url) {
        try {
            // A malformed URL or any exception from requestJson is caught below and yields null.
            URL openWeatherUrl = new URL(String.format(url, location.getLatitude(), location.getLongitude(), lang));
            return requestJson(RemoteConfigHelper.openWeatherKey, openWeatherUrl);

        } catch (Exception e) {
            Log.e("WN$WeatherDataM", "Fail to get data by location", e);
        }
        return null;
    }

    private static JSONObject requestJson(String key, URL url) throws IOException, JSONException {
        Log.d("WN$WeatherDataM", "Getting weather from OpenWeather " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The API key travels in the x-api-key header, not in the query string.
        connection.addRequestProperty("x-api-key", key);

        // For HTTP error statuses HttpURLConnection throws an IOException here, which
        // fetchWeatherJson catches.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream()));

        StringBuilder json = new StringBuilder();
        String line;
        // The finally block closes the reader even if reading fails partway through.
        try {
            while ((line = reader.readLine()) != null)
                json.append(line).append("\n");
        } finally {
            reader.close();
        }

        JSONObject data = new JSONObject(json.toString());

        // The body's own cod field is checked too, and any value other than 200 is reported as
        // null. A body without cod throws, and that also ends as null.
        if (data.getInt("cod") != 200) {
            Log.e("WN$WeatherDataM", "Weather request returned with " + data.getInt("cod"));
            data = null;
        }

        return data;
    }

    public static Forecast getForecastByLocation(Location location, String lang) {
        Log.d("WN$WeatherDataM", "Getting weather forecast by location ( lat:" + location.getLatitude() + ", lon:" + location.getLongitude());
        // Same flow as getWeatherByLocation, but against the forecast endpoint.
        return parseForecast(fetchWeatherJson(location, lang, RemoteConfigHelper.openWeatherUrl + "forecast?lat=%s&lon=%s&units=metric&lang=%s"));
    }

    private static Forecast parseForecast(JSONObject data) {
        Log.d("WN$WeatherDataM", "Parsing forecast data json");

        if (data == null) {
            return null;
        }
        try {
            Forecast forecast = new Forecast();
            JSONArray forecastArray = data.getJSONArray("list");
            // Entries are grouped by calendar day, and days are appended in the order their first
            // entry appears. For example, entries at 21:00 on one day and at 00:00 and 03:00 on
            // the next give two days, holding one and two entries.
            for (int x = 0; x < forecastArray.length(); x++) {
                JSONObject forecastData = forecastArray.getJSONObject(x);
                Date forecastDate = new Date(forecastData.getLong("dt") * 1000);
                DayForecast dayForecast = findForecastByDate(forecast.days, forecastDate);
                if (dayForecast == null) {
                    // The new day is dated at its start-of-day time so that findForecastByDate can
                    // match later entries from the same day.
                    dayForecast = new DayForecast(new Date(WeatherFormatter.startOfDay(forecastDate)));
                    forecast.days.add(dayForecast);
                }
                HourlyWeather hourly = new HourlyWeather(forecastDate);
                hourly.temperature = forecastData.getJSONObject("main").getDouble("temp");
                hourly.humidity = forecastData.getJSONObject("main").getDouble("humidity");
                hourly.code = forecastData.getJSONArray("weather").getJSONObject(0).getInt("id");
                hourly.description = forecastData.getJSONArray("weather").getJSONObject(0).getString("description");
                dayForecast.addEntry(hourly);
            }
            return forecast;
        } catch (Exception e) {
            Log.e("WN$WeatherDataM", "One or more fields not found in the forecast JSON data", e);
        }
        return null;
    }

}
