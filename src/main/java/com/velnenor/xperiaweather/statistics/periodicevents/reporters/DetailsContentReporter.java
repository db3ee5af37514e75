/*
 * Reports which condition is set for each of the left, center and right details segments, as three
 * Google Analytics events pushed in that order. Each event carries the segment's source and the
 * enum constant name of its condition, resolved against the context's resources. Nothing is pushed
 * when tracking is off.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

public class DetailsContentReporter implements GoogleAnalyticsReporter {

    private Context mContext;

    public DetailsContentReporter(Context context) {
        mContext = context;
    }

    @Override
    public void reportDataToGoogle() {
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            WeatherApplicationSettings settings = new WeatherApplicationSettings(mContext);
            // The three pushes share one settings object built for this call.
            pushGaEventForLeft(settings);
            pushGaEventForCenter(settings);
            pushGaEventForRight(settings);
        }
    }

    private void pushGaEventForLeft(WeatherApplicationSettings settings) {
        GoogleAnalyticsUtils.pushEvent(
                "WeatherPeriodicEvents_DetailsLeft",
                settings.getSourceForDetailsLeft(),
                settings.getConditionSegmentLeft(mContext.getResources()).name(),
                0);
    }

    private void pushGaEventForCenter(WeatherApplicationSettings settings) {
        GoogleAnalyticsUtils.pushEvent(
                "WeatherPeriodicEvents_DetailsCenter",
                settings.getSourceForDetailsCenter(),
                settings.getConditionSegmentCenter(mContext.getResources()).name(),
                0);
    }

    private void pushGaEventForRight(WeatherApplicationSettings settings) {
        GoogleAnalyticsUtils.pushEvent(
                "WeatherPeriodicEvents_DetailsRight",
                settings.getSourceForDetailsRight(),
                settings.getConditionSegmentRight(mContext.getResources()).name(),
                0);
    }
}
