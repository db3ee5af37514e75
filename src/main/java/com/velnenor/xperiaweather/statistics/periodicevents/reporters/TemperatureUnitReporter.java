/*
 * Reports the chosen temperature unit as one Google Analytics event. The event holds the setting's
 * source and the unit's enum constant name, resolved against the context's resources. Tracking is
 * checked again here because reporters run some time after scheduling, and nothing is pushed while
 * tracking is off.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

public class TemperatureUnitReporter implements GoogleAnalyticsReporter {

    private Context mContext;

    public TemperatureUnitReporter(Context context) {
        mContext = context;
    }

    @Override
    public void reportDataToGoogle() {
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            WeatherApplicationSettings settings = new WeatherApplicationSettings(mContext);
            GoogleAnalyticsUtils.pushEvent(
                    "WeatherPeriodicEvents_TemperatureUnit",
                    settings.getSourceForTemperatureUnit(),
                    settings.getTemperatureUnit(mContext.getResources()).name(),
                    0);
        }
    }
}
