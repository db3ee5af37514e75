/*
 * Builds the fixed, read-only set of periodic reporters, all sharing the given context.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleAnalyticsReporterList {

    public static List<GoogleAnalyticsReporter> getReporters(final Context context) {
        List<GoogleAnalyticsReporter> googleAnalyticsReporters =
                new ArrayList<GoogleAnalyticsReporter>() {{
                    add(new CurrentLocationEnabledReporter(context));
                    add(new TemperatureUnitReporter(context));
                    add(new WindSpeedUnitReporter(context));
                    add(new DetailsContentReporter(context));
                    add(new WidgetTransparencyReporter(context));
                }};

        // Each call returns a new unmodifiable view, so the checker cannot change the set.
        return Collections.unmodifiableList(googleAnalyticsReporters);
    }

}
