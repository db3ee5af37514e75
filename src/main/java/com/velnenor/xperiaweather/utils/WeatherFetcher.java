package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.os.ResultReceiver;

import com.velnenor.weatherservice.settings.ClientSettings;

/**
 * Requests weather from the weather service. Results arrive later through the given
 * ResultReceiver, not as return values. In WeatherFetcherImpl, a call may end without starting the
 * service at all. updateWeather has no widget flag, so those calls are never marked as coming from
 * a widget.
 */
public interface WeatherFetcher {
    /**
     * Fetches the cached weather.
     *
     *
     * @param context        The Android context.
     * @param resultReceiver The ResultReceiver to use for receiving callbacks from
     *                       the service.
     * @param settings       The settings to use when fetching the weather data.
     */
    void getCachedWeather(Context context, ResultReceiver resultReceiver,
            ClientSettings settings);

    /**
     * Gets the weather for the locations in the supplied settings.
     *
     *
     * @param context        The Android context.
     * @param resultReceiver The ResultReceiver to use for receiving callbacks from the service.
     * @param settings       The settings to use when fetching the weather data.
     * @param ignoreUseMyLocation   Set to true to ignore the 'use my location' setting.
     * @param isWidget If this call to update the weather is from any widget.
     */
    void getWeather(Context context, ResultReceiver resultReceiver,
            ClientSettings settings, boolean ignoreUseMyLocation, boolean isWidget);

    /**
     * Updates the weather for the locations in the supplied settings.
     */
    void updateWeather(Context context, ResultReceiver resultReceiver,
            ClientSettings settings, boolean ignoreUseMyLocation);
}
