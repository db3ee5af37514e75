/*
 * Fills an app widget's RemoteViews with weather data: a current-conditions area, three forecast
 * day slots that open a web page when tapped, and a background picked from the weather. Subclasses
 * supply the top-level update entry and the layout-specific drawing of current weather, while this
 * base class decides when data counts as unavailable and writes placeholder text instead.
 * populateCurrentWeatherView shows placeholders when the set is missing, has never updated
 * successfully, has no current condition, or is more than three days old; otherwise it hands off
 * to updateCurrentWeatherViews. Forecast slots are filled only when the set holds more than three
 * forecasts.
 */
package com.velnenor.xperiaweather.widget.uiupdater;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.LocalTime;
import com.velnenor.xperiaweather.ChromeCustomTabActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.accuweather.AccuWeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.utils.ServiceProviderHelperFactory;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.WidgetBackgroundMapper;
import com.velnenor.xperiaweather.widget.WidgetUtils;

public abstract class WidgetRemoteViewUpdater {

    /**
     * Each row holds the view ids for one forecast slot in a fixed column order: 0 the clickable
     * container, 1 high temperature, 2 low temperature, 3 icon, 4 day name. updateForecastItem
     * reads them by these positions, so a new row must keep that order, and row i shows forecast
     * index i+1.
     */
    private final int[][] forecastViews = {
            {R.id.widget_forecast_day1, R.id.day1_widget_high_temp, R.id.day1_widget_low_temp,
                    R.id.day1_weather_icon, R.id.day1_name},
            {R.id.widget_forecast_day2, R.id.day2_widget_high_temp, R.id.day2_widget_low_temp,
                    R.id.day2_weather_icon, R.id.day2_name},
            {R.id.widget_forecast_day3, R.id.day3_widget_high_temp, R.id.day3_widget_low_temp,
                    R.id.day3_weather_icon, R.id.day3_name}
    };

    /**
     * Turns a day weather type into an icon resource; a result of -1 means no icon is available.
     */
    protected final AccuWeatherMapper mWeatherMapper = new WeatherFactoryAccu().createWeatherMapper();

    public abstract void updateAppWidgetViews(Context context, RemoteViews remoteViews, WeatherSet ws,
            int[] appwidgetIds, Bundle newOptions, boolean isLocationVisible);
    abstract void populateCurrentWeatherView(Context context, RemoteViews remoteViews,
            WeatherSet ws);
    abstract void updateCurrentWeatherViews(Context context, RemoteViews remoteViews,
            WeatherSet ws, CurrentCondition cc, ForecastCondition today);
    /**
     * Does nothing by default; subclasses override it to show or hide views that depend on
     * location visibility.
     */
    public void updateRemoteViewsVisibility(RemoteViews rv, boolean isLocationVisible) {
    }

    /**
     * Maps a forecast slot number (1 to 3) to the analytics label put on its click intent; any
     * other number gives "ActionNone".
     */
    private String getAnalyticsAction(int adIndex) {
        switch (adIndex) {
            case 1:
                return "WidgetForecastDay1UrlClicked";
            case 2:
                return "WidgetForecastDay2UrlClicked";
            case 3:
                return "WidgetForecastDay3UrlClicked";
        }
        return "ActionNone";
    }

    /**
     * today stays null unless isLocationVisible is true, so updateCurrentWeatherViews
     * implementations must accept a null forecast.
     */
    protected void populateCurrentWeatherView(Context context, RemoteViews remoteViews,
                                              final WeatherSet ws, boolean isLocationVisible) {
        // A last-update time of 0 means no successful update has happened, so there is nothing
        // real to show.
        if (ws == null || ws.getLastUpdateSuccess() == 0 || ws.getCurrentCondition() == null) {
            currentWeatherDataNotAvailable(context, remoteViews);
        } else {
            CurrentCondition cc = ws.getCurrentCondition();
            ForecastCondition today = null;
            if (isLocationVisible) {
                today = ws.getForecastCondition(0);
            }
            // Data last updated more than three days ago is shown as unavailable
            if (LocalTime.getDayDiff(ws.getLastUpdateSuccess(), System.currentTimeMillis(),
                    ws.getGmtOffset()) > 3) {
                currentWeatherDataNotAvailable(context, remoteViews);
            } else {
                updateCurrentWeatherViews(context, remoteViews, ws, cc, today);
            }
            // This runs after both branches above, so a current-location widget gets its pin even
            // when its data is shown as unavailable.
            boolean isCurrentLocation = ws.getClientId() != null &&
                    "current_location_client_id".equals(ws.getClientId());
            if (isCurrentLocation) {
                updateLocationPinIcon(context, remoteViews);
            }
        }
    }

    /**
     * The pin reflects whether the provider helper can get the current location right now, and the
     * view is made visible; this method never hides it.
     */
    protected void updateLocationPinIcon(Context context, RemoteViews remoteViews) {
        int icon;
        if (ServiceProviderHelperFactory.createHelper(context).canGetCurrentLocation()) {
            icon = R.drawable.ic_my_location;
        } else {
            icon = R.drawable.ic_my_location_disabled;
        }
        WidgetUtils.setImageView(remoteViews, R.id.widget_location_pin_icon, icon);
        remoteViews.setViewVisibility(R.id.widget_location_pin_icon, View.VISIBLE);
    }

    /**
     * Uses the long no-value symbol for the main temperature and the short one for high and low;
     * the icon is set INVISIBLE rather than GONE, so its space in the layout is kept.
     */
    protected void currentWeatherDataNotAvailable(Context context, RemoteViews remoteViews) {
        String appWidgetText = context.getString(R.string.forecast_no_info);
        remoteViews.setTextViewText(R.id.widget_current_temperature, Utils.getNoValueSymbol(context));
        remoteViews.setTextViewText(R.id.widget_weather_condition, appWidgetText);
        final String noValueSymbol = Utils.getShortNoValueSymbol(context);
        remoteViews.setTextViewText(R.id.widget_low_temp, noValueSymbol);
        remoteViews.setTextViewText(R.id.widget_high_temp, noValueSymbol);
        remoteViews.setViewVisibility(R.id.widget_current_weather_icon, View.INVISIBLE);
    }

    protected void populateForecastWeatherView(Context context, RemoteViews remoteViews,
                                               final WeatherSet ws, String size) {
        // With three or fewer forecasts, or no successful update, the forecast views and the
        // extended link are left as they were.
        if (ws == null || ws.getLastUpdateSuccess() == 0 || ws.getNrOfForecasts() <= 3) {
            return;
        }
        updateForecastItem(context, ws, remoteViews, forecastViews, size);
        String extendedForecastLink = ws.getExtendedForecastUrl();
        String extendedAction = ws.getClientId() + "_forecastClickDay_EXTENDED";
        PendingIntent pendingIntent = getForecastClickPendingIntent(
                extendedForecastLink, extendedAction, context, "WidgetExtendedUrlClicked", size);
        remoteViews.setOnClickPendingIntent(R.id.widget_extended_forecast_link, pendingIntent);
    }

    private void updateForecastItem(Context context, final WeatherSet ws,
                                    RemoteViews rv, int[][] forecastViewArray, String widgetSize) {
        // dayNr 0 to 2 maps to forecast days 1 to 3, skipping index 0; for example dayNr 0 reads
        // forecast 1, uses action "<clientId>_forecastClickDay_1" and analytics label
        // "WidgetForecastDay1UrlClicked".
        for (int dayNr = 0; dayNr < forecastViewArray.length; dayNr++) {
            int day = dayNr + 1;
            ForecastCondition fc = ws.getForecastCondition(day);
            int resId = mWeatherMapper.getIcon(fc.getDayWeatherType(),
                    false);
            // When the mapper finds no icon, the slot keeps whatever icon and content description
            // it had before.
            if (resId != -1) {
                WidgetUtils.setImageView(rv, forecastViewArray[dayNr][3], resId);
                rv.setContentDescription(forecastViewArray[dayNr][3], fc.getWeatherText());
            }
            rv.setTextViewText(forecastViewArray[dayNr][4], getWeekDay(day, ws, context));
            // Integer.MIN_VALUE marks a missing temperature; if either bound is missing, both show
            // the short no-value symbol and the icon is removed with GONE.
            if (fc.getLowTemperature() == Integer.MIN_VALUE || fc.getHighTemperature() == Integer.MIN_VALUE) {
                final String noValueSymbol = Utils.getShortNoValueSymbol(context);
                rv.setTextViewText(forecastViewArray[dayNr][1], noValueSymbol);
                rv.setTextViewText(forecastViewArray[dayNr][2], noValueSymbol);
                rv.setViewVisibility(forecastViewArray[dayNr][3], View.GONE);
            } else {
                String maxTemp = Utils.getTemperatureText(context, fc.getHighTemperature(), false);
                String minTemp = Utils.getTemperatureText(context, fc.getLowTemperature(), false);
                rv.setTextViewText(forecastViewArray[dayNr][1], maxTemp);
                rv.setTextViewText(forecastViewArray[dayNr][2], minTemp);
                rv.setViewVisibility(forecastViewArray[dayNr][3], View.VISIBLE);
            }
            String forecastLink = fc.getUrl();
            String forecastAction = ws.getClientId() + "_forecastClickDay_" + day;
            String analyticsAction = getAnalyticsAction(day);
            PendingIntent pendingIntent = getForecastClickPendingIntent(forecastLink, forecastAction,
                    context, analyticsAction, widgetSize);
            rv.setOnClickPendingIntent(forecastViewArray[dayNr][0], pendingIntent);
        }
    }

    /**
     * Gives the weekday abbreviation for a forecast that lies the given number of days past the
     * set's calendar date.
     */
    private String getWeekDay(int day, final WeatherSet ws, Context context) {
        return Utils.getWeekdayAbbreviation(context, Utils.getCalendar(ws), day);
    }

    private PendingIntent getForecastClickPendingIntent(String forecastLink, String forecastAction,
                                                        Context context, String analyticsAction,
                                                        String widgetSize) {
        Intent intent = new Intent(context, ChromeCustomTabActivity.class);
        // PendingIntent matching compares the action but ignores extras, so with request code 0
        // and FLAG_UPDATE_CURRENT each slot and widget location needs its own action; otherwise
        // they would share one intent and the last URL written would win.
        intent.setAction(forecastAction);
        // The page opens in a fresh task that returns to the home screen when closed and stays out
        // of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url_to_open", forecastLink);
        // The analytics extra is added only for a non-empty label.
        if (!TextUtils.isEmpty(analyticsAction)) {
            intent.putExtra("WebContentPresenterActivity.WidgetClick", analyticsAction);
        }
        intent.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE", widgetSize);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns early without a current condition or with appWidgetId -1; otherwise the background
     * is chosen from weather type, day or night, and winter, and a mapper result of -1 leaves the
     * current background unchanged.
     */
    protected void setBackgroundImage(Context context, RemoteViews remoteViews, final WeatherSet ws,
            int appWidgetId, Bundle optionBundle, boolean shouldGreyscale) {
        if (ws == null || ws.getCurrentCondition() == null || appWidgetId == -1) {
            return;
        }
        int weatherType = ws.getCurrentCondition().getWeatherType();
        boolean isDaytime = ws.getCurrentCondition().getIsDaytime();
        boolean isWinter = Utils.isWinter(ws);

        int bgReference = WidgetBackgroundMapper.getInstance()
                .getWidgetBackground(weatherType, isDaytime, isWinter);

        if (bgReference != -1) {
            WidgetUtils.setScaledBackground(
                    context, remoteViews, bgReference, appWidgetId, optionBundle,
                    shouldGreyscale);
        }
    }
}
