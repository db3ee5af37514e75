/*
 * Reports the chosen wind speed unit as one Google Analytics event. The event holds the setting's
 * source and the unit's enum constant name, resolved against the context's resources. Like the
 * other reporters, it checks tracking itself and pushes nothing when tracking is off.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

public class WindSpeedUnitReporter implements GoogleAnalyticsReporter {

    private Context mContext;

    public WindSpeedUnitReporter(Context context) {
        mContext = context;
    }

    @Override
    public void reportDataToGoogle() {
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            WeatherApplicationSettings settings = new WeatherApplicationSettings(mContext);
            GoogleAnalyticsUtils.pushEvent(
                    "WeatherPeriodicEvents_WindSpeedUnit",
                    settings.getSourceForWindSpeedUnit(),
                    settings.getWindSpeedUnit(mContext.getResources()).name(),
                    0);
        }
    }
}
