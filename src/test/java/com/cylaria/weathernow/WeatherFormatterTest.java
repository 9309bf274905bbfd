/*
 * Tests showWeatherStatus by having it write into a real TextView and comparing the text with
 * string resources. One test covers the glyph for each condition group (code / 100). The other
 * checks that a clear sky (800) compares only times of day, so a sunrise and sunset from another
 * year still decide between sun and moon.
 */
package com.cylaria.weathernow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String glyph(int code, long sunrise, long sunset, long time) {
        TextView view = new TextView(context);
        WeatherFormatter.showWeatherStatus(code, sunrise, sunset, time, context, view);
        return view.getText().toString();
    }

    private static long at(int year, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so 1 is February. set leaves the seconds and
        // milliseconds as they were when getInstance was called.
        calendar.set(year, 1, 1, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void glyphFollowsTheConditionGroup() {
        // Sunrise, sunset and time are all the same instant, since only code 800 uses them.
        long noon = at(2026, 12);
        assertEquals(context.getString(R.string.weather_thunder), glyph(211, noon, noon, noon));
        assertEquals(context.getString(R.string.weather_drizzle), glyph(311, noon, noon, noon));
        assertEquals(context.getString(R.string.weather_rainy), glyph(502, noon, noon, noon));
        assertEquals(context.getString(R.string.weather_snowy), glyph(601, noon, noon, noon));
        assertEquals(context.getString(R.string.weather_foggy), glyph(741, noon, noon, noon));
        // 803 has no case of its own, so it falls to the cloudy default; 800 is the only code that
        // is overridden.
        assertEquals(context.getString(R.string.weather_cloudy), glyph(803, noon, noon, noon));
    }

    @Test
    public void clearSkyIsASunByDayAndAMoonByNightWhateverTheDate() {
        // ForecastFragment's default pair: 6:00 and 18:00 in the year 2000
        long sunrise = at(2000, 6);
        long sunset = at(2000, 18);
        // 12:00 lies in [6:00, 18:00), so the result is the sun. 3:00 and 22:00 fall outside, so
        // they get the moon even though the years differ.
        assertEquals(context.getString(R.string.weather_sunny), glyph(800, sunrise, sunset, at(2026, 12)));
        assertEquals(context.getString(R.string.weather_clear_night), glyph(800, sunrise, sunset, at(2026, 3)));
        assertEquals(context.getString(R.string.weather_clear_night), glyph(800, sunrise, sunset, at(2026, 22)));
    }
}
