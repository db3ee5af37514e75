package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.velnenor.weatherservice.receiver.ServiceRedirectReceiver;
import com.velnenor.weatherservice.service.WeatherService;
import com.velnenor.weatherservice.settings.ClientSettings;

/**
 * Set of methods for fetching weather and update for a certain set of locations.
 */
public class WeatherFetcherImpl implements WeatherFetcher {

    /**
     * Helper method for creating the extras and starting the {@link ServiceRedirectReceiver}.
     *
     * @param context        The Android context.
     * @param resultReceiver The ResultReceiver to use for receiving callbacks from
     *                       the service.
     * @param settings       The settings to use when fetching the weather data.
     * @param ignoreUseMyLocation             If set to {@code true}, the 'use my location'
     *                       setting is ignored. Otherwise, if that setting is enabled,
     *                       the call does nothing.
     * @param isWidget       Set to true if this call to update the weather is from any widget.
     * @param action     The action to fetch the weather call.
     */
    private void fetchWeatherData(Context context, ResultReceiver resultReceiver,
                                  ClientSettings settings,
                                  boolean ignoreUseMyLocation,
                                  boolean isWidget, String action) {

        // On this path the service is not started and the receiver never gets a callback. Callers
        // that always need a result must pass ignoreUseMyLocation as true.
        if (settings.isUseMyLocation() && !ignoreUseMyLocation) {
            // Skip while 'use my location' is enabled and not ignored.
            return;
        }

        // The keys are plain string literals, so a typo or rename is not caught at compile time.
        Bundle extras = new Bundle();
        extras.putParcelable("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER", resultReceiver);
        extras.putParcelable("com.velnenor.weatherservice.extra.EXTRA_SETTINGS", settings);
        extras.putBoolean("com.velnenor.weatherservice.extra.EXTRA_UPDATE_WEATHER_CALL_FROM_WIDGET", isWidget);
        ServiceRedirectReceiver.start(context,
                WeatherService.class, action, extras);
    }

    /**
     * Because true is passed, cached loads run even with 'use my location' enabled. They are never
     * flagged as widget calls.
     */
    @Override
    public void getCachedWeather(Context context, ResultReceiver resultReceiver,
                                 ClientSettings settings) {
        //ignoreUseMyLocation is always true for cached weather.
        fetchWeatherData(context, resultReceiver, settings, true, false,
                "com.velnenor.weatherservice.action.ACTION_LOAD_CACHED_WEATHER");
    }

    @Override
    public void getWeather(Context context, ResultReceiver resultReceiver,
                                  ClientSettings settings, boolean ignoreUseMyLocation,
                                  boolean isWidget) {
        fetchWeatherData(context, resultReceiver, settings, ignoreUseMyLocation, isWidget,
                "com.velnenor.weatherservice.action.ACTION_GET_WEATHER");
    }

    @Override
    public void updateWeather(Context context, ResultReceiver resultReceiver,
                                          ClientSettings settings, boolean ignoreUseMyLocation) {
        // Always passes isWidget as false, whoever the caller is.
        fetchWeatherData(context, resultReceiver, settings, ignoreUseMyLocation, false,
                "com.velnenor.weatherservice.action.UPDATE_WEATHER");
    }
}
