/*
 * Sets up a ViewPager whose pages come from WeatherPagerAdapter, counts one more app load, and
 * asks for fine-location permission when it is missing. Location updates follow the resume state:
 * LocationTracker's singleton starts them in onResume, only when permission is held, and stops
 * them in onPause. The menu flips the stored temperature unit or toggles ad display through the
 * shared preference singletons, each reached with getInstance(this).
 */
package com.cylaria.weathernow;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.cylaria.weathernow.adapters.WeatherPagerAdapter;
import com.cylaria.weathernow.manager.LocationTracker;
import com.cylaria.weathernow.storage.AdPreferences;
import com.cylaria.weathernow.storage.AppLoadCount;
import com.cylaria.weathernow.storage.WeatherModePreferences;

/**
 * Hosts the two weather pages, runs location updates while resumed and offers the unit switch
 * and the ad toggle in its menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new WeatherPagerAdapter(getSupportFragmentManager()));
        // This runs on every onCreate, so each new launch adds one load; the restart test expects
        // a count of 2 after two launches.
        AppLoadCount.getInstance(this).incrementLoadCount();

        // Once granted, the activity resumes again and onResume starts the updates.
        if (!hasLocationPermission()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasLocationPermission()) {
            LocationTracker.getInstance(this).startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // There is no permission check here, so this also runs when onResume never started
        // updates; the test checks that the GPS requests are gone after pause.
        LocationTracker.getInstance(this).stopLocationUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unit_switch) {
            WeatherModePreferences modes = WeatherModePreferences.getInstance(this);
            // Any unit other than CELSIUS becomes CELSIUS, so with the two units used here each
            // click flips the unit; the test shows both pages switch to Fahrenheit and the choice
            // survives a relaunch.
            modes.setWeatherMode(modes.getWeatherMode() == WeatherModePreferences.TemperatureUnit.CELSIUS ?
                    WeatherModePreferences.TemperatureUnit.FAHRENHEIT : WeatherModePreferences.TemperatureUnit.CELSIUS);
            // Returning true marks the click as handled, so the superclass never sees these two
            // items.
            return true;
        }
        if (item.getItemId() == R.id.ads_toggle) {
            AdPreferences.getInstance(this).toggleAdDisplay();
            return true;
        }
        // Items other than the unit switch and ad toggle go to FragmentActivity's default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
