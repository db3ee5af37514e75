/*
 * Provider for the newer clock-and-weather widgets, with all drawing and broadcast handling done
 * by CombinedWidgetBase. When removed widgets are reported, it deletes their stored client ids.
 * When it refreshes, it redraws every clock-and-weather widget and every legacy widget, so a
 * broadcast reaching this provider also updates widgets owned by LegacyWidgetProvider.
 */
package com.velnenor.xperiaweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * New clock and weather widget. Top level access to {@link CombinedWidgetBase}
 */
public class ClockAndWeatherWidgetProvider extends CombinedWidgetBase {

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
                context, appWidgetManager);
        int[] allLagacyAppWidgetIds = WidgetUtils.getAllLegacyAppWidgetIds(context,
                appWidgetManager);
        // The combined array holds the ids of both widget kinds, so each one is redrawn through
        // the shared updateWidget.
        int[] allAppWidgetIds = WidgetUtils.combine(allClockAndAppWidgetIds,
                allLagacyAppWidgetIds);

        for (int widgetId : allAppWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

}
