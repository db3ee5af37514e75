/*
 * Location source used by AbstractLocationHandler, with platform and Google Play services
 * implementations.
 */
package com.velnenor.weatherservice.service;

import android.location.Location;
import android.os.Looper;

interface WeatherLocationManager {
    Location getLastKnownLocation(long minTime);

    void removeUpdates(AbstractLocationHandler.ProviderListener listener);

    void requestSingleUpdate(String provider, AbstractLocationHandler.ProviderListener listener, Looper looper);
}
