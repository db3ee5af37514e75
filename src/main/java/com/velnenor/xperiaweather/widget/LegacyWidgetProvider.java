/*
 * Provider for the legacy clock-and-weather widgets, which depends on CombinedWidgetBase the same
 * way the newer provider does. It deletes stored client ids for removed widgets. When it
 * refreshes, it redraws the ids of both widget kinds, so either provider's broadcasts keep all
 * combined widgets current.
 */
package com.velnenor.xperiaweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Legacy widget.
 * Top level access to {@link CombinedWidgetBase}
 */
public class LegacyWidgetProvider extends CombinedWidgetBase {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes WidgetClientId
        for (int widgetId : appWidgetIds) {
            // Id 0 is skipped, so no stored preference is removed for it.
            if (widgetId != 0) {
                WidgetUtils.removeWidgetIdPreference(context, widgetId);
            }
        }
        // The base class also removes preferences for the same ids before calling the platform's
        // onDeleted.
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    @SuppressWarnings("JdkObsolete")
    public void updateAllWidgets(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allClockAndAppWidgetIds = WidgetUtils.getAllClockAndWeatherAppWidgetIds(
                context,appWidgetManager);
        int[] allLagacyAppWidgetIds = WidgetUtils.getAllLegacyAppWidgetIds(context,appWidgetManager);
        // Both arrays are merged into one before any drawing, so newer widgets are redrawn here
        // too.
        int[] allAppWidgetIds = WidgetUtils.combine(allClockAndAppWidgetIds, allLagacyAppWidgetIds);

        for (int widgetId : allAppWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

}
