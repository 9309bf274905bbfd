/*
 * Weather at one time; fields other than the time are set directly after construction.
 */
package com.cylaria.weathernow.forecast;

import java.util.Date;

public class HourlyWeather {
    private Date time;

    public double temperature;
    public double humidity;

    public String description;
    public int code;

    public HourlyWeather(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }
}
