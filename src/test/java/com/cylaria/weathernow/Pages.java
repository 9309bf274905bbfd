/*
 * Acts as the device around MainActivity in tests. launch grants fine-location permission and runs
 * the full setup lifecycle. fix sends a GPS location through the shadow LocationManager and idles
 * the main looper so the app's callbacks run. setCity swaps the address that LocationTracker's
 * geocoder returns. page and forecastList find the pager fragments by tag, and await polls a
 * condition while it lets fetch results reach the looper.
 */
package com.cylaria.weathernow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.weathernow.manager.LocationTracker;
import com.cylaria.weathernow.storage.AdPreferences;
import com.cylaria.weathernow.storage.AppLoadCount;
import com.cylaria.weathernow.storage.HardCache;
import com.cylaria.weathernow.storage.WeatherModePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone around MainActivity: location permission, fixes, the geocoder's city, and a
 * look at each page.
 */
public class Pages {

    /** Drops the app's singletons, which would outlive the test's application otherwise. */
    public static void forgetSingletons() throws Exception {
        // Each listed class must declare a static field named exactly "instance", or
        // getDeclaredField throws NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{AdPreferences.class, AppLoadCount.class, HardCache.class,
                WeatherModePreferences.class, LocationTracker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static; the next getInstance then builds a
            // new object.
            instance.set(null, null);
        }
    }

    public static ActivityController<MainActivity> launch() {
        // Permission is granted before setup, so onCreate skips the request and onResume starts
        // location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void setCity(MainActivity activity, String city) throws Exception {
        // The private geocoder is reached by reflection on the tracker singleton, which is the
        // same instance the activity uses.
        Field field = LocationTracker.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.getDefault());
        address.setLocality(city);
        // From here on, any getFromLocation call returns this one address, whose locality is the
        // given city.
        shadowOf((Geocoder) field.get(LocationTracker.getInstance(activity))).setFromLocation(Collections.singletonList(address));
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // Location callbacks are delivered on the main looper, so idling it lets the app handle
        // the fix before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fetch threads run and their results reach the main looper, five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds × 50 ms gives at most 5 s. On timeout the method returns quietly, and the
        // caller's assertions fail instead.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for both pages to show a reading: the current weather and the forecast list. */
    public static void awaitBothPages(FragmentActivity activity) throws InterruptedException {
        await(() -> forecastList(activity).getAdapter() != null
                && !text(page(activity, 0), R.id.current_temperature_field).isEmpty());
    }

    public static View page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". If
        // that fragment has not been added yet, the lookup gives null and getView throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    public static ListView forecastList(FragmentActivity activity) {
        return page(activity, 1).findViewById(R.id.list_24h);
    }

    public static String text(View view, int id) {
        // The cast fails if the id does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
