/*
 * These are Robolectric tests that run MainActivity against a local OpenWeatherServer. setUp runs
 * before any launch: it resets the app singletons, points RemoteConfigHelper at the server with a
 * matching key, and shortens the check and location intervals. Tests feed simulated GPS fixes
 * through Pages, then read the page views and count analytics and fetch log lines captured by
 * ShadowLog. The server's readings come from places.txt, so expected texts such as "London" and
 * "8" depend on that file.
 */
package com.cylaria.weathernow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylaria.weathernow.forecast.DayForecast;
import com.cylaria.weathernow.forecast.Forecast;
import com.cylaria.weathernow.forecast.HourlyWeather;
import com.cylaria.weathernow.manager.WeatherDataManager;
import com.cylaria.weathernow.storage.AppLoadCount;

import openweather.OpenWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private OpenWeatherServer server;

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons keeps one test's cache, preferences and load count from leaking
        // into the next.
        Pages.forgetSingletons();
        server = new OpenWeatherServer("test-key");
        RemoteConfigHelper.openWeatherUrl = server.url();
        RemoteConfigHelper.openWeatherKey = "test-key";
        // This lowers the minimum gap between weather checks from 600000 ms to 1 ms; with it, the
        // city-change test gets its refetch on the very next fix.
        RemoteConfigHelper.weatherCheckMinInterval = 1;
        // The stub location client passes this value to LocationManager as the minimum interval
        // between updates.
        RemoteConfigHelper.locationUpdateInterval = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View current(MainActivity activity) {
        // Page 0 is the current-weather page; page 1 holds the forecast list.
        return Pages.page(activity, 0);
    }

    private static ActivityController<MainActivity> launchInLondon() throws InterruptedException {
        // launch grants location permission first, so onResume registers for GPS updates before
        // the fix arrives.
        ActivityController<MainActivity> controller = Pages.launch();
        Pages.fix(51.51, -0.13);
        Pages.awaitBothPages(controller.get());
        return controller;
    }

    private static long logs(String tag, String start) {
        // Matching is by prefix. AnalyticsLogger writes "event: city", so a prefix such as
        // "update_weather_current: Alpha" matches one event for one city.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start)).count();
    }

    private static long events(String event) {
        return logs("WN$Analytics", event);
    }

    @Test
    public void fixFillsBothPagesUntilPaused() throws Exception {
        ActivityController<MainActivity> controller = launchInLondon();
        View page = current(controller.get());
        assertEquals("London", Pages.text(page, R.id.city_field));
        assertEquals("8", Pages.text(page, R.id.current_temperature_field));
        assertEquals("°C", Pages.text(page, R.id.current_temperature_sign));
        assertEquals("87", Pages.text(page, R.id.humidity_field));
        assertEquals("broken clouds", Pages.text(page, R.id.description));
        ZoneId london = ZoneId.of("Europe/London");
        // The server puts sunrise at 07:58 London time on today's date. Formatting it with the
        // app's own timeFormat keeps the check independent of the test machine's time zone.
        Date sunrise = Date.from(LocalDate.now(london).atTime(7, 58).atZone(london).toInstant());
        assertEquals(WeatherFormatter.timeFormat.format(sunrise), Pages.text(page, R.id.sunrise_value));

        ListView list = Pages.forecastList(controller.get());
        ListAdapter rows = list.getAdapter();
        // Nine rows, one for each forecast entry the server sends after the current reading.
        assertEquals(9, rows.getCount());
        // The server's first forecast entry falls on the next three-hour boundary after now, so no
        // row lies in the past.
        assertFalse(((HourlyWeather) rows.getItem(0)).getTime().before(new Date()));
        View row = rows.getView(0, null, list);
        assertEquals("7", Pages.text(row, R.id.temperature));
        assertEquals("light rain", Pages.text(row, R.id.description));
        assertEquals(2, events("update_due_time"));

        assertFalse(shadowOf(Pages.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.pause();
        // onPause removes the request that onResume registered.
        assertTrue(shadowOf(Pages.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void forecastEntriesAreGroupedIntoTheirDays() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(139.7);
        // This calls the static fetch directly with no activity; the server answers with its place
        // nearest these coordinates.
        Forecast forecast = WeatherDataManager.getForecastByLocation(location, "en");

        assertTrue(forecast.days.size() >= 2);
        int entries = 0;
        for (DayForecast day : forecast.days) {
            for (HourlyWeather hour : day.getEntries()) {
                // Each hour belongs to the day whose date is that hour's local midnight.
                assertEquals(day.getDate().getTime(), WeatherFormatter.startOfDay(hour.getTime()));
                entries++;
            }
        }
        // The nine entries span 8 × 3 = 24 hours, so they always reach at least two local days.
        assertNotEquals(forecast.days.get(0).getDate(), forecast.days.get(1).getDate());
        assertEquals(9, entries);
    }

    @Test
    public void pageRefetchesOnANewCityOrWhenTheTimeHasCome() throws Exception {
        MainActivity activity = Pages.launch().get();
        // The geocoder is set before the fix, so the page shows the geocoder's city, not the name
        // the server sends.
        Pages.setCity(activity, "Alpha");
        Pages.fix(51.51, -0.13);
        Pages.awaitBothPages(activity);
        assertEquals("Alpha", Pages.text(current(activity), R.id.city_field));

        Pages.fix(51.51, -0.13);
        // A second fix with the same city does not refetch the current weather: there is still one
        // Alpha event.
        assertEquals(1, events("update_weather_current: Alpha"));

        Pages.setCity(activity, "Beta");
        Pages.fix(51.51, -0.13);
        // two from the first fix, one page each, then the current page's refetch
        assertEquals(3, events("update_due_location"));
        assertEquals(1, events("update_weather_current: Beta"));
        // The Beta fetch runs on a background thread, so the test waits for a second render before
        // reading the city field.
        Pages.await(() -> logs("WN$WeatherF", "renderWeatherData") == 2);
        assertEquals("Beta", Pages.text(current(activity), R.id.city_field));
    }

    @Test
    public void restartShowsTheCachedReadingBeforeAnyFix() throws Exception {
        // Singletons are not cleared here, so HardCache and AppLoadCount carry over to the next
        // launch.
        launchInLondon().pause().stop().destroy();

        MainActivity again = Pages.launch().get();
        // No fix is sent, so these values can only come from the cached reading and forecast.
        assertEquals("London", Pages.text(current(again), R.id.city_field));
        assertEquals("8", Pages.text(current(again), R.id.current_temperature_field));
        assertEquals(9, Pages.forecastList(again).getAdapter().getCount());
        assertEquals(2, AppLoadCount.getInstance(again).getLoadCount());
    }

    @Test
    public void unitSwitchTurnsBothPagesToFahrenheitAndPersists() throws Exception {
        ActivityController<MainActivity> controller = launchInLondon();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.unit_switch);
        // Idling the main looper lets the pages redraw after the unit change.
        shadowOf(Looper.getMainLooper()).idle();

        // For example, 8 °C gives 8 × 9/5 + 32 = 46.4, which shows as 46.
        assertEquals("46", Pages.text(current(activity), R.id.current_temperature_field));
        assertEquals("°F", Pages.text(current(activity), R.id.current_temperature_sign));
        View row = Pages.forecastList(activity).getAdapter().getView(0, null, Pages.forecastList(activity));
        assertEquals("45", Pages.text(row, R.id.temperature));
        assertEquals("°F", Pages.text(row, R.id.temperature_sign));

        controller.pause().stop().destroy();
        // The relaunch clears no singletons, so it shows whether the unit choice has persisted.
        assertEquals("°F", Pages.text(current(Pages.launch().get()), R.id.current_temperature_sign));
    }

    @Test
    public void adsShowToggleAndWaitTwoDaysOnceOpened() {
        ActivityController<MainActivity> controller = Pages.launch();
        MainActivity activity = controller.get();
        View ad = current(activity).findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.ads_toggle);
        assertEquals("No more Ads", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ad.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.ads_toggle);
        assertEquals("Showing Ads", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ad.getVisibility());

        // In the stub AdView, a click calls the listener's onAdOpened, which the app logs as
        // ads_opened.
        ad.performClick();
        assertEquals(1, events("ads_opened"));
        controller.pause().resume();
        // The stub's loadAd posts onAdLoaded to the main looper, so the looper must idle before
        // the ad's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void wrongKeyLeavesThePagesUnchanged() throws Exception {
        // The server answers 401 to a key that does not match the one it was built with.
        RemoteConfigHelper.openWeatherKey = "wrong-key";
        MainActivity activity = Pages.launch().get();
        Pages.fix(51.51, -0.13);
        // The test waits for two failure logs before checking the pages.
        Pages.await(() -> logs("WN$WeatherDataM", "Fail to get data") == 2);

        assertEquals("", Pages.text(current(activity), R.id.current_temperature_field));
        // The forecast list never gets an adapter, and the temperature field stays empty.
        assertNull(Pages.forecastList(activity).getAdapter());
    }
}
