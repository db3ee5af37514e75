/*
 * Reports the widget transparency setting as one Google Analytics event. The event holds the
 * setting's source and the value converted to text with String.valueOf. Settings are read fresh on
 * every call, and nothing is pushed while tracking is off.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

public class WidgetTransparencyReporter implements GoogleAnalyticsReporter {

    private Context mContext;

    public WidgetTransparencyReporter(Context context) {
        mContext = context;
    }

    @Override
    public void reportDataToGoogle() {
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            WeatherApplicationSettings settings = new WeatherApplicationSettings(mContext);
            GoogleAnalyticsUtils.pushEvent(
                    "WeatherPeriodicEvents_WidgetTransparency",
                    settings.getSourceForWidgetTransparency(),
                    String.valueOf(settings.getWidgetTransparency()),
                    0);
        }
    }
}
