package com.cylaria.weathernow;

import java.util.Date;

/**
 * One current-weather reading as parsed from OpenWeather; times are in milliseconds.
 */
public class WeatherInfo {
    public String cityName;
    public String country;
    public String description;
    public String humidity;
    public String pressure;
    public double temperature;
    public Date date;
    public int conditionId;
    /**
     * These are millisecond times, which WeatherFormatter.showWeatherStatus compares by time of
     * day only.
     */
    public long sunrise;
    public long sunset;
}
