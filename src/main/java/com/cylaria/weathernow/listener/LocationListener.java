/*
 * Callback contract that receives a new device location together with a city name.
 */
package com.cylaria.weathernow.listener;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(final Location location, final String cityName);

}
