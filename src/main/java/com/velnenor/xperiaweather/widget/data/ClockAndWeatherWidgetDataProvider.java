/*
 * Builds RemoteViews for the Combined and Legacy clock-and-weather widgets. createRemoteViews
 * initialises the city's client settings, then populateRemoteViews picks one of four states: setup
 * screen, weather data, a placeholder, or a progress bar. The choice depends on whether current
 * location is enabled in the app, whether positioning and the network are available, and whether a
 * WeatherSet is cached for the city. When the progress bar is shown, a static handler for the
 * widget type gets a ten-second delayed message, and the next populate for that widget removes it.
 * Both getEmptyRemoteViews overloads add the setup view and the alarm line on top of the base
 * class's empty views.
 */
package com.velnenor.xperiaweather.widget.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.ServiceProviderHelperFactory;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.BaseWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetUtils;

/**
 * Class provides data for the clock and weather widgets.
 */
public class ClockAndWeatherWidgetDataProvider extends WidgetDataProvider {

    /**
     * Static, so every provider of one type shares one handler, and removeMessages for a widget ID
     * reaches messages posted by any instance.
     */
    private static final ClockAndWeatherProgressBarHandler sCombinedHandler =
            new ClockAndWeatherProgressBarHandler(BaseWidgetProvider.WidgetType.Combined);

    private static final ClockAndWeatherProgressBarHandler sLegacyHandler =
            new ClockAndWeatherProgressBarHandler(BaseWidgetProvider.WidgetType.Legacy);

    /**
     * Layout for the height-only getEmptyRemoteViews overload, fixed by widget type at
     * construction.
     */
    private final int mEmptyLayoutRes;

    /**
     * Constructor.
     *
     * @param type The widget type this class will provide for.
     */
    public ClockAndWeatherWidgetDataProvider(BaseWidgetProvider.WidgetType type) {
        super(type);
        mEmptyLayoutRes = BaseWidgetProvider.WidgetType.Combined == type ?
                R.layout.clock_weather_widget : R.layout.legacy_clock_weather_widget;
    }

    /**
     * Method to get the progress handler based on widget type.
     *
     * @param type The widget type this class will provide for.
     * @return Progress handler to be used.
     */
    private static ProgressBarHandler getProgressHandler(BaseWidgetProvider.WidgetType type) {
        // Only Combined and Legacy have handlers; any other type, such as Regular, throws
        // IllegalStateException.
        if (type == BaseWidgetProvider.WidgetType.Combined) {
            return sCombinedHandler;
        } else if (type == BaseWidgetProvider.WidgetType.Legacy) {
            return sLegacyHandler;
        } else {
            throw new IllegalStateException("Type " + type);
        }
    }

    /**
     * Method to modify the RemoteViews depending on widget height.
     *
     * @param context Application context.
     * @param views   The RemoteViews to start from.
     * @return The same RemoteViews object, modified.
     */
    private RemoteViews modifyAndReturnRemoteViews(Context context, RemoteViews views,
                                                   int currentHeight, boolean hasConfiguredAlarm) {
        // With hasConfiguredAlarm false, a currentHeight of 200 passes the 167 check and 150 does
        // not; the alarm line still appears only if a next alarm string exists.
        updateAlarm(context, views, hasConfiguredAlarm || currentHeight > 167.0f);
        views.setViewVisibility(R.id.combined_widget_setup, View.VISIBLE);
        WidgetUtils.setImageView(views,
                R.id.widget_initial_weather_icon, R.drawable.ic_sunny);
        return views;
    }

    /**
     * Method to populate the RemoteViews based on widget height.
     *
     * @param context         Application context.
     * @param cityId          Current city ID.
     * @param options         Widget options for display dimensions.
     * @param widthHeight     Current and requested dimensions in an array.
     * @param hasConfiguredAlarm Flag indicating if user has configured any alarms.
     * @return A RemoteViews object populated with data and ready to be used.
     */
    private RemoteViews populateRemoteViews(Context context, String cityId, Bundle options,
                                            int[] widthHeight, boolean hasConfiguredAlarm,
                                            int appWidgetId) {
        // Null when no forecast is cached for cityId, and the branches below treat that as a
        // loading or placeholder case.
        WeatherSet set = mWeatherSetMap.get(cityId);
        int layout = WidgetUtils.neededClockAndWeatherLayout(context, widthHeight, mWidgetType);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        ProgressBarHandler handler = getProgressHandler(mWidgetType);
        // Removes any pending hide message for this widget, so an earlier timeout does not
        // overwrite the view built here.
        handler.removeMessages(appWidgetId);

        // Update views for either the weather fragment or the setup screen.
        boolean isLocationEnabled = Utils.isCurrentLocationEnabledInApp(context);
        if (isLocationEnabled) {
            boolean isPositioningServiceEnabled =
                    ServiceProviderHelperFactory.createHelper(context).isPositioningServiceEnabled();
            // Entered when positioning is on and the device is connected, or when no set is
            // cached; a cached set with positioning off or no connection falls to the else branch,
            // which also shows widget_location.
            if ((isPositioningServiceEnabled && ServiceUtils.isConnected(context))
                    || set == null) {
                // Live case: the updater fills in the cached forecast, the city name is shown and
                // the location marker is hidden.
                if (set != null) {
                    views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                    views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_location, View.GONE);
                    mRemoteViewsUpdater.updateAppWidgetViews(context, views, set, widthHeight,
                            options, hasConfiguredAlarm);
                    views.setViewVisibility(R.id.progress_bar, View.GONE);
                    views.setViewVisibility(R.id.widget_current_temperature, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
                } else {
                    // No set and positioning off: the same placeholder that
                    // ClockAndWeatherProgressBarHandler shows after its timeout is shown here at
                    // once, with no spinner.
                    if (!ServiceProviderHelperFactory.createHelper(context)
                            .isPositioningServiceEnabled()) {
                        views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
                        views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                        views.setViewVisibility(R.id.widget_location, View.GONE);
                        WidgetUtils.setImageView(views,
                                R.id.widget_current_weather_icon, R.drawable.ic_sunny);
                        views.setTextViewText(R.id.widget_current_temperature, context.getString(R.string.no_value));
                    } else {
                        // No set but positioning on: everything except the progress bar is hidden,
                        // and a hide message is queued for 10000 ms unless a later populate for
                        // this widget removes it first.
                        views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                        views.setViewVisibility(R.id.widget_current_temperature, View.GONE);
                        views.setViewVisibility(R.id.widget_current_weather_icon, View.GONE);
                        views.setViewVisibility(R.id.widget_location, View.GONE);
                        views.setViewVisibility(R.id.widget_city_name, View.GONE);
                        views.setTextViewText(R.id.widget_city_name, "");
                        views.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                        handler.sendMessageDelayed(handler.obtainMessage(appWidgetId,
                                context), 10000L);
                    }
                }
            } else {
                // A set is cached, but positioning is off or there is no connection: the cached
                // forecast is shown along with widget_location.
                views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
                views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
                mRemoteViewsUpdater.updateAppWidgetViews(context, views, set, widthHeight,
                        options, hasConfiguredAlarm);
                views.setViewVisibility(R.id.widget_location, View.VISIBLE);
                views.setViewVisibility(R.id.progress_bar, View.GONE);
                views.setViewVisibility(R.id.widget_current_temperature, View.VISIBLE);
                views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
            }
        } else {
            // Current location is not enabled in the app, so only the setup screen is shown and
            // the cached set is not used.
            views.setViewVisibility(R.id.combined_widget_setup, View.VISIBLE);
            views.setViewVisibility(R.id.combined_widget_weather_fragment, View.GONE);
            views.setViewVisibility(R.id.widget_location, View.GONE);
        }

        int currentHeight =
                widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
        int requestedHeight =
                widthHeight[WidgetUtils.WidthHeight.REQUESTED_HEIGHT.ordinal()];
        // Integer percentage: a current height of 110 and a requested height of 100 give 110; a
        // requestedHeight of 0 throws ArithmeticException.
        int currentHeightPercentOfRequested = currentHeight * 100 / requestedHeight;
        // Here the 167 limit applies to the percentage, so 170 shows the alarm line and 160 hides
        // it unless an alarm is configured.
        updateAlarm(context, views, hasConfiguredAlarm
                || currentHeightPercentOfRequested > 167.0f);

        return views;
    }

    /**
     * Updates or hides alarm main icon and alarm trigger time, and makes the clock area
     * open the alarms screen when clicked.
     *
     * @param context         A context.
     * @param views           The RemoteViews object to update alarm visibility on.
     * @param showTriggerInfo If alarm should be visible or not.
     */
    private void updateAlarm(Context context, RemoteViews views, boolean showTriggerInfo) {
        String alarm;
        int visibility;
        // The assignment inside the condition fetches the next alarm only when showTriggerInfo is
        // true; TextUtils.isEmpty treats a null or empty result as no alarm, and then both alarm
        // views are hidden.
        if (showTriggerInfo && !TextUtils.isEmpty(alarm = WidgetUtils.getNextAlarm(context))) {
            views.setTextViewText(R.id.alarm, alarm);
            WidgetUtils.setImageView(views, R.id.widget_alarm_icon,
                    R.drawable.ic_alarm);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        // The clock touch area opens the alarm list in every case, even when the alarm line is
        // hidden.
        Intent alarmsIntent = new Intent("android.intent.action.SHOW_ALARMS");
        PendingIntent pi = PendingIntent.getActivity(context, 0, alarmsIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_clock_touch_area, pi);
        views.setViewVisibility(R.id.alarm, visibility);
        views.setViewVisibility(R.id.widget_alarm_icon, visibility);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, String cityId, Bundle options,
                                         int[] widthHeight, boolean hasConfiguredAlarm, int day,
                                         int appWidgetId) {
        // Client settings for the city are initialised synchronously before populateRemoteViews
        // reads the cache and positioning state.
        new ClientSettings(cityId).initSync(context);
        return populateRemoteViews(context, cityId, options, widthHeight, hasConfiguredAlarm,
                appWidgetId);
    }

    @Override
    public RemoteViews getEmptyRemoteViews(Context context, Bundle options, int currentHeight,
                                           boolean hasConfiguredAlarm) {
        // Only a height is known here, so the type's fixed layout is used rather than a size-based
        // one.
        RemoteViews skeleton = new RemoteViews(context.getPackageName(), mEmptyLayoutRes);
        // The base class fills the shared empty state first, and modifyAndReturnRemoteViews then
        // shows the setup view and sets the alarm line on top of it.
        populateEmptyRemoteViews(context, skeleton, options, currentHeight, hasConfiguredAlarm);
        return modifyAndReturnRemoteViews(context, skeleton, currentHeight, hasConfiguredAlarm);
    }

    @Override
    public RemoteViews getEmptyRemoteViews(Context context, Bundle options, int[] widthHeight,
                                           boolean hasConfiguredAlarm) {
        int currentHeight = widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
        // With full dimensions, the layout comes from neededClockAndWeatherLayout as in
        // populateRemoteViews, while the raw current height, not a percentage, is passed on.
        int layout = WidgetUtils.neededClockAndWeatherLayout(context, widthHeight, mWidgetType);
        RemoteViews skeleton = new RemoteViews(context.getPackageName(), layout);
        populateEmptyRemoteViews(context, skeleton, options, currentHeight, hasConfiguredAlarm);
        return modifyAndReturnRemoteViews(context, skeleton, currentHeight, hasConfiguredAlarm);
    }
}
