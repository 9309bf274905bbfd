/*
 * Callback contract for being told which temperature unit is now selected.
 */
package com.cylaria.weathernow.listener;

import com.cylaria.weathernow.storage.WeatherModePreferences;

public interface WeatherModeListener {

    void onWeatherModeChanged(final WeatherModePreferences.TemperatureUnit weatherMode);

}
