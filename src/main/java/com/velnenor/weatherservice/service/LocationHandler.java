/*
 * Requests a weather update once about three minutes have passed since the stored update time and
 * the position has moved more than 2000 metres from the stored one.
 */
package com.velnenor.weatherservice.service;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;

public class LocationHandler extends AbstractLocationHandler {

    public LocationHandler(Context context, String clientId, WeatherLocationManager weatherLocationManager, LocationListener listener) {
        super(context, clientId, weatherLocationManager, listener);
    }

    @Override
    public boolean isWeatherUpdateNeeded(Location location) {
        return isWeatherUpdateNeeded(location, WEATHER_LOCATION_MIN_PERIOD, 2000.0f);
    }
}
