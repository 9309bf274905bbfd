/*
 * Checks a round trip through HardCache on a fresh instance. Keys that were never stored give null
 * from both get and getList. A stored Date, and a one-element HourlyWeather list, come back equal
 * to what was stored, and the hour keeps its time and temperature.
 */
package com.cylaria.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.cylaria.weathernow.forecast.HourlyWeather;
import com.cylaria.weathernow.storage.HardCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HardCacheTest {

    @Test
    public void givesBackStoredDatesAndListsAndNullForMissingKeys() throws Exception {
        // Without this, a HardCache left from an earlier test could already hold these keys.
        Pages.forgetSingletons();
        HardCache cache = HardCache.getInstance(Robolectric.buildActivity(Activity.class).create().get());
        assertNull(cache.get("LastWeatherUpdate", Date.class));
        // getList is given the array class of the element type, not a list type.
        assertNull(cache.getList("LastWeatherForecast", HourlyWeather[].class));

        Date date = new Date(1700000000000L);
        cache.put("LastWeatherUpdate", date);
        HourlyWeather hour = new HourlyWeather(date);
        hour.temperature = 21.5;
        cache.put("LastWeatherForecast", Collections.singletonList(hour));

        assertEquals(date, cache.get("LastWeatherUpdate", Date.class));
        List<HourlyWeather> hours = cache.getList("LastWeatherForecast", HourlyWeather[].class);
        assertEquals(date, hours.get(0).getTime());
        // A delta of 0 demands an exact value; 21.5 is exactly representable as a double, so a
        // faithful round trip passes.
        assertEquals(21.5, hours.get(0).temperature, 0);
    }
}
