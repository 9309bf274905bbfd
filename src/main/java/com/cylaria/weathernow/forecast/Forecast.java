/*
 * Holds a forecast as a public, initially empty list of days.
 */
package com.cylaria.weathernow.forecast;

import java.util.ArrayList;
import java.util.List;

public class Forecast {
    public List<DayForecast> days;

    public Forecast() {
        days = new ArrayList<>();
    }
}
