/*
 * Reports whether the current location is shown, as one Google Analytics event. The event holds
 * the setting's source and the boolean value as text ("true" or "false"). Tracking is checked
 * again at report time, and settings are read fresh on each call.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

public class CurrentLocationEnabledReporter implements GoogleAnalyticsReporter {

    private Context mContext;

    public CurrentLocationEnabledReporter(Context context) {
        mContext = context;
    }

    @Override
    public void reportDataToGoogle() {
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            WeatherApplicationSettings settings = new WeatherApplicationSettings(mContext);
            GoogleAnalyticsUtils.pushEvent(
                    "WeatherPeriodicEvents_CurrentLocationEnabled",
                    settings.getSourceForShowCurrentLocation(),
                    Boolean.toString(settings.showCurrentLocation()),
                    0);
        }
    }
}
