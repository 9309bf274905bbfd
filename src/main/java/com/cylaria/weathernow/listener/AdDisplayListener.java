/*
 * Callback contract for being told whether ads should now be shown.
 */
package com.cylaria.weathernow.listener;

public interface AdDisplayListener {

    void onAdDisplayChanged(final Boolean displayAd);

}
