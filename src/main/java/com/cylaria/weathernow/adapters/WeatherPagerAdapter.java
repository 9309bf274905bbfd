/*
 * Supplies the two swipe pages: page 0 is the current weather screen and page 1 the hourly
 * forecast. The pager calls getItem for a new fragment only when it first needs a page.
 */
package com.cylaria.weathernow.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cylaria.weathernow.fragments.CurrentWeatherFragment;
import com.cylaria.weathernow.fragments.ForecastFragment;

public class WeatherPagerAdapter extends FragmentPagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CurrentWeatherFragment();
                case 1:
                    return new ForecastFragment();
            }
            // Positions other than 0 and 1 give null.
            return null;
        }
}
