package com.cylaria.weathernow;

import android.content.Context;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and the weather glyph shared by both pages.
 */
public class WeatherFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must not be used from two
     * threads at once. The locale is taken once at class load, so a later change of locale isn't
     * reflected.
     */
    public static final SimpleDateFormat dateShortFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateLongFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());

    /**
     * Local midnight of the date's day, in milliseconds.
     */
    public static long startOfDay(Date date) {
        // Uses the default time zone, so midnight is local to the device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long timeOfDay(long time) {
        // Milliseconds since local midnight, e.g. 07:58 gives 7 × 3600000 + 58 × 60000 = 28680000.
        return time - startOfDay(new Date(time));
    }

    /**
     * Shows the glyph of an OpenWeather condition code; a clear sky is a sun when the time of day
     * of time lies between those of sunrise and sunset, else a moon.
     */
    public static void showWeatherStatus(int code, long sunrise, long sunset, long time,
                                         Context context, TextView textView) {
        int glyph;
        // Groups by hundreds, e.g. 211 / 100 = 2 is thunder. Group 8 and any unknown group fall to
        // cloudy.
        switch (code / 100) {
            case 2:
                glyph = R.string.weather_thunder;
                break;
            case 3:
                glyph = R.string.weather_drizzle;
                break;
            case 5:
                glyph = R.string.weather_rainy;
                break;
            case 6:
                glyph = R.string.weather_snowy;
                break;
            case 7:
                glyph = R.string.weather_foggy;
                break;
            default:
                glyph = R.string.weather_cloudy;
        }
        // Only exactly 800 is a clear sky. Only times of day are compared, so sunrise and sunset
        // may come from any date.
        if (code == 800) {
            long now = timeOfDay(time);
            // Half-open: at sunrise it is day, at sunset night. If sunset's time of day is not
            // after sunrise's, every time counts as night.
            boolean day = now >= timeOfDay(sunrise) && now < timeOfDay(sunset);
            glyph = day ? R.string.weather_sunny : R.string.weather_clear_night;
        }
        textView.setText(context.getString(glyph));
    }
}
