/*
 * Builds RemoteViews for the Regular weather widget, choosing a one-line, two-line or full layout
 * from the current height as a percent of the requested height. With no WeatherSet cached for the
 * city, it shows a progress bar, dashes and a scaled default background, and posts a ten-second
 * message to a shared static handler whose hideProgressBar redraws the layout with the bar gone.
 * Each populate first removes any pending message for its widget. With data, the updater fills the
 * views and the forecast rows are shown.
 */
package com.velnenor.xperiaweather.widget.data;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.BaseWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetUtils;

/**
 * Data provider to supply weather data to the weather widget.
 */
public class WeatherWidgetDataProvider extends WidgetDataProvider {

    /**
     * One handler shared by every instance, so removeMessages in one instance also drops a timeout
     * posted by another.
     */
    private static final ProgressBarHandler sHandler = new WeatherProgressBarHandler();

    /**
     * Progress bar handler for regular widget.
     */
    private static class WeatherProgressBarHandler extends ProgressBarHandler {
        @Override
        void hideProgressBar(Context context, int appWidgetId, int currentHeight) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // resolveLayoutRes reads currentHeight as a percent of the requested height, the value
            // populateRemoteViews computes.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    resolveLayoutRes(context, currentHeight));
            // Only the progress bar visibility is set here; no forecast data or click intents are
            // applied.
            views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Constructor.
     */
    public WeatherWidgetDataProvider() {
        super(BaseWidgetProvider.WidgetType.Regular);
    }

    private RemoteViews populateRemoteViews(Context context, int appWidgetId,
                                            String cityId, Bundle options,
                                            int [] widthHeight, boolean hasConfiguredAlarm,
                                            int progressBarVisibility) {
        WeatherSet set = mWeatherSetMap.get(cityId);
        int currentHeight = widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
        int requestedHeight = widthHeight[WidgetUtils.WidthHeight.REQUESTED_HEIGHT.ordinal()];
        // For example, a current height of 150 and a requested height of 100 give 150, which
        // resolveLayoutRes maps to the two-line layout.
        int currentHeightPercentOfRequested = currentHeight * 100 / requestedHeight;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                resolveLayoutRes(context, currentHeightPercentOfRequested));
        // Any pending timeout for this widget is dropped before deciding whether to post a new
        // one.
        sHandler.removeMessages(appWidgetId);
        // No cached forecast: loading state with the spinner, dashes and default background, and
        // the forecast rows hidden.
        if (set == null) {
            views.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
            views.setViewVisibility(R.id.widget_dashes, View.VISIBLE);
            WidgetUtils.setScaledBackground(context, views, R.drawable.day_clearsky_2x4,
                    widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()],
                    options, hasConfiguredAlarm);
            setForecastViewVisibility(views, View.GONE);
            Message msg = sHandler.obtainMessage(appWidgetId, context);
            // arg1 carries the height percentage with the message, alongside the context and the
            // widget ID.
            msg.arg1 = currentHeightPercentOfRequested;
            sHandler.sendMessageDelayed(msg, 10000L);
        } else {
            // With data, the caller decides whether the bar and dashes stay visible;
            // createRemoteViews passes View.GONE.
            views.setViewVisibility(R.id.widget_progress_bar, progressBarVisibility);
            views.setViewVisibility(R.id.widget_dashes, progressBarVisibility);
            mRemoteViewsUpdater.updateAppWidgetViews(context, views,
                    set, widthHeight, options, hasConfiguredAlarm);
            setForecastViewVisibility(views, View.VISIBLE);
        }
        return views;
    }

    private static int resolveLayoutRes(Context context, int currentHeightPercentOfRequested) {
        int layout;

        // Tablets use a slightly higher threshold for the one line layout.
        int threshold = 120 + (Utils.isTabletDevice(context) ? 10 : 0);
        if (currentHeightPercentOfRequested < threshold) {
            layout = R.layout.weather_widget_oneline;
        } else if (currentHeightPercentOfRequested < 230) {
            layout = R.layout.weather_widget_twoline;
        } else {
            layout = R.layout.weather_widget;
        }
        return layout;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, String cityId, Bundle options,
                                         int [] widthHeight, boolean hasConfiguredAlarm, int day,
                                         int appWidgetId) {
        new ClientSettings(cityId).initSync(context);
        return populateRemoteViews(context, appWidgetId, cityId, options, widthHeight,
                hasConfiguredAlarm, View.GONE);
    }

    @Override
    public RemoteViews getEmptyRemoteViews(Context context, Bundle options, int currentHeight,
                                           boolean hasConfiguredAlarm) {
        // The empty layout is fixed, and currentHeight is passed on as given.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_empty);
        populateEmptyRemoteViews(context, views, options, currentHeight, hasConfiguredAlarm);
        return views;
    }

    @Override
    public RemoteViews getEmptyRemoteViews(Context context, Bundle options, int [] widthHeight,
                                           boolean hasConfiguredAlarm) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_empty);
        int currentHeight = widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
        int requestedHeight = widthHeight[WidgetUtils.WidthHeight.REQUESTED_HEIGHT.ordinal()];
        // Converted to a percentage before populateEmptyRemoteViews, whereas the other overload
        // passes its height through unchanged.
        int currentHeightPercentOfRequested = currentHeight * 100 / requestedHeight;
        populateEmptyRemoteViews(context, views, options,
                currentHeightPercentOfRequested, hasConfiguredAlarm);
        return views;
    }
}
