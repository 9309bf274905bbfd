package com.cylaria.weathernow;

/**
 * Remotely tunable settings with their in-app defaults; the remote-config service that would
 * overwrite them is not part of this app. An interval of 0 means the fragments' one-hour fallback.
 */
public class RemoteConfigHelper {
    /**
     * Left mutable: MainActivityTest points the url and key at its local server and shortens the
     * intervals below.
     */
    public static String openWeatherUrl = "https://api.openweathermap.org/data/2.5/";
    public static String openWeatherKey = "";

    public static int weatherCheckInterval = 0;
    public static int weatherCheckMinInterval = 600000;
    public static int forecastCheckInterval = 0;
    public static int forecastCheckMinInterval = 600000;

    public static int locationUpdateInterval = 60000;
}
