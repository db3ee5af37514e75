/*
 * Replaces a clock-and-weather widget's loading state with a fixed placeholder once waiting has
 * ended. It picks a layout, shows a sunny icon and a no-value temperature, hides the progress bar
 * and city name, reattaches click intents and pushes the views to the AppWidgetManager. The widget
 * type given at construction chooses between the Combined and Legacy layouts.
 */
package com.velnenor.xperiaweather.widget.data;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.widget.BaseWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetUtils;

/**
 * Handler to handle progress hiding when maximum delay of position timeout has been reached. Only
 * applied to the clock and weather widgets.
 */
class ClockAndWeatherProgressBarHandler extends WidgetDataProvider.ProgressBarHandler {

    /**
     * Combined selects clock_weather_widget as the fallback layout and any other value selects the
     * legacy one; the type is also passed to neededClockAndWeatherLayout.
     */
    private BaseWidgetProvider.WidgetType type;

    ClockAndWeatherProgressBarHandler(BaseWidgetProvider.WidgetType type) {
        this.type = type;
    }

    @Override
    void hideProgressBar(Context context, int appWidgetId, int currentHeight) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

        int layoutRes;
        // Without the widget's options or provider info its size is unknown, so the type's default
        // layout is used, the same one ClockAndWeatherWidgetDataProvider keeps in mEmptyLayoutRes.
        if (info == null || options == null) {
            layoutRes = BaseWidgetProvider.WidgetType.Combined == type ?
                    R.layout.clock_weather_widget : R.layout.legacy_clock_weather_widget;
        } else {
            // With the size known, the layout is chosen the same way populateRemoteViews chooses
            // it.
            int[] widthHeight = WidgetUtils.getWidthHeight(options, info);
            layoutRes = WidgetUtils.neededClockAndWeatherLayout(context, widthHeight, type);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);
        WidgetUtils.setImageView(views, R.id.widget_current_weather_icon,
                R.drawable.ic_sunny);
        // The setup view is hidden and the weather fragment shown, so the placeholder takes the
        // place the spinner had.
        views.setViewVisibility(R.id.combined_widget_setup, View.INVISIBLE);
        views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
        views.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
        views.setTextViewText(R.id.widget_current_temperature, context.getString(R.string.no_value));
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.widget_current_temperature, View.VISIBLE);
        views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
        // This RemoteViews is built from scratch, so the click intents must be set on it before
        // updateAppWidget sends it.
        updateOnClickPendingIntents(context, views, appWidgetManager, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
