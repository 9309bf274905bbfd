/*
 * Groups hourly weather entries under one date, kept in the order they are added.
 */
package com.cylaria.weathernow.forecast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayForecast {
    private Date date;
    private List<HourlyWeather> entries;

    public DayForecast(Date date) {
        this.date = date;
        this.entries = new ArrayList<>();
    }

    public Date getDate() {
        return date;
    }

    public void addEntry(HourlyWeather hourWeather) {
        entries.add(hourWeather);
    }

    /**
     * Returns the backing list itself, so changes made by callers alter this day.
     */
    public List<HourlyWeather> getEntries() {
        return entries;
    }
}
