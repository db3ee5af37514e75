package com.velnenor.xperiaweather.widget;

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

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class is responsible for setting appropriate information to the views in the widget.
 */
class WidgetRemoteViewUpdater {
    // Weather mapper (weather icons, text and backgrounds)
    private final AccuWeatherMapper mWeatherMapper;

    // Array for easier access to forecast views
    private final int[][] forecastViews = {
            {
                    R.id.widget_forecast_day1,
                    R.id.day1_widget_high_temp,
                    R.id.day1_widget_low_temp,
                    R.id.day1_weather_icon,
                    R.id.day1_name
            },
            {
                    R.id.widget_forecast_day2,
                    R.id.day2_widget_high_temp,
                    R.id.day2_widget_low_temp,
                    R.id.day2_weather_icon,
                    R.id.day2_name
            },
            {
                    R.id.widget_forecast_day3,
                    R.id.day3_widget_high_temp,
                    R.id.day3_widget_low_temp,
                    R.id.day3_weather_icon,
                    R.id.day3_name
            }
    };

    public WidgetRemoteViewUpdater() {
        mWeatherMapper = new WeatherFactoryAccu().createWeatherMapper();
    }

    /**
     * Sets the GUI to indicate that the current weather data isn't available. Useful if there
     * hasn't been a successful update in a long time or if there is no data for some other reason.
     * @param context the current application context
     * @param views the RemoteViews to update
     */
    private void currentWeatherDataNotAvailable(final Context context, final RemoteViews views) {
        final String noWeatherData = context.getString(R.string.forecast_no_info);
        views.setTextViewText(R.id.widget_current_temperature, Utils.getNoValueSymbol(context));
        views.setTextViewText(R.id.widget_weather_condition, noWeatherData);

        final String shortNoValueSymbol = Utils.getShortNoValueSymbol(context);
        views.setTextViewText(R.id.widget_low_temp, shortNoValueSymbol);
        views.setTextViewText(R.id.widget_high_temp, shortNoValueSymbol);
        // INVISIBLE keeps the icon's space in the layout, so the text around it does not shift.
        views.setViewVisibility(R.id.widget_current_weather_icon, View.INVISIBLE);
    }

    /**
     * @param day a number between 0 and 3 to indicate which day back that data should be picked
     * @return the analytics action corresponding to the passed day
     */
    private String getAnalyticsAction(int day) {
        // Any day outside 1 to 3, including 0, yields "ActionNone".
        String analyticActionForecast = "ActionNone";
        switch (day) {
            case 1:
                analyticActionForecast = "WidgetForecastDay1UrlClicked";
                break;
            case 2:
                analyticActionForecast = "WidgetForecastDay2UrlClicked";
                break;
            case 3:
                analyticActionForecast = "WidgetForecastDay3UrlClicked";
                break;
        }
        return analyticActionForecast;
    }

    /**
     * Fetches the pending intent to use for the URL click in widget link with the correct Analytic
     * tag for Google Analytic logging.
     * @param url the URL to navigate to once clicking the link.
     * @param action the intent action to be set.
     * @param context The current context
     * @param gaAction the Google Analytic action to be set.
     * @param widgetSize the size (rows/columns) of the widget to distinguish between different
     *     sizes in different environments.
     * @return {@link PendingIntent} for the forecast click
     */
    private PendingIntent getForecastClickPendingIntent(String url, String action, Context context,
            String gaAction, String widgetSize) {
        Intent intent = new Intent(context, ChromeCustomTabActivity.class);
        // The action holds the client id plus the day suffix, which gives each location and
        // forecast day its own PendingIntent. If two links shared an action, the later call would
        // overwrite the earlier link's url.
        intent.setAction(action);
        // NEW_TASK is required when starting from a widget. Combined with CLEAR_TASK, each click
        // starts in a fresh task that stays out of recents, and leaving it returns to the home
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("url_to_open", url);
        // An empty analytics action is left out entirely rather than sent as an empty extra.
        if (!TextUtils.isEmpty(gaAction)) {
            intent.putExtra("WebContentPresenterActivity.WidgetClick", gaAction);
        }
        intent.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE", widgetSize);
        // Request code 0 is shared by every link, so the platform tells these PendingIntents apart
        // only by the intent's action. FLAG_UPDATE_CURRENT then refreshes the url and extras of
        // the matching one instead of creating a new one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gets the name of the weekday as a string from a position relative the current day
     * as stored in the weather set. I.e. if the weather set is last updated on Monday, calling
     * this method with a day_back position of 1 would return Tuesday in the current locale.
     * @param dayBackPosition the day back to fetch data for, dictates which day back of the
     *     updated date should be returned.
     * @param weatherSet the weather set containing the current day.
     * @param context the current context.
     * @return the weekday in the current locale that is the position of days ahead relative the
     *     current.
     */
    private String getWeekDay(int dayBackPosition, WeatherSet weatherSet, Context context) {
        // Days are counted from the weather set's date, not from today. For a set updated on
        // Monday, position 1 returns the abbreviation for Tuesday.
        return Utils.getWeekdayAbbreviation(
                context,
                Utils.getCalendar(weatherSet),
                dayBackPosition);
    }

    /**
     * Populate the view that contain the current weather information.
     * @param context The current application context
     * @param views the RemoteViews to update
     * @param weatherSet contain weather info, may be null
     */
    private void populateCurrentWeatherView(Context context,
            RemoteViews views,
            WeatherSet weatherSet) {
        // A last-update time of 0 means no update has ever succeeded.
        if (weatherSet == null
                || weatherSet.getLastUpdateSuccess() == 0
                || weatherSet.getCurrentCondition() == null) {
            currentWeatherDataNotAvailable(context, views);
        } else {
            final CurrentCondition currentCondition = weatherSet.getCurrentCondition();
            // Index 0 is today's forecast and supplies the low and high shown next to the current
            // temperature.
            final ForecastCondition todayCondition = weatherSet.getForecastCondition(0);

            final long timeSinceUpdate = LocalTime
                    .getDayDiff(weatherSet.getLastUpdateSuccess(), System.currentTimeMillis(),
                            weatherSet.getGmtOffset());
            // Data more than 3 days past the last successful update is shown as unavailable. The
            // location pin below is still updated.
            if (timeSinceUpdate > 3) {
                currentWeatherDataNotAvailable(context, views);
            } else {
                updateCurrentWeatherViews(context,
                        views,
                        weatherSet,
                        currentCondition,
                        todayCondition);
            }

            // The pin depends only on whether this set is for the current location, not on whether
            // its data is stale.
            final boolean showLocationPin = weatherSet.getClientId() != null &&
                    "current_location_client_id".equals(weatherSet.getClientId());

            // The pin is only ever made visible here; nothing in this class hides it.
            if (showLocationPin) {
                updateLocationPinIcon(context, views);
            }
        }
    }

    /**
     * Populate the view that contain forecast weather information.
     * @param context The current application context
     * @param views the RemoteViews to update
     * @param weatherSet contain weather info, may be null
     * @param widgetSize a string representation in format NxM with the size of the widget.
     */
    private void populateForecastWeatherView(
            Context context,
            RemoteViews views,
            WeatherSet weatherSet,
            String widgetSize) {
        if (weatherSet == null
                || weatherSet.getLastUpdateSuccess() == 0
                || weatherSet.getNrOfForecasts() <= 3) {
            // Do nothing
        } else {
            updateForecastItem(context,
                    weatherSet,
                    views,
                    forecastViews,
                    widgetSize);

            // Extended forecast clicking adds the widget_size to the Google Analytics tag as well.
            PendingIntent extendedForecastClickPendingIntent = getForecastClickPendingIntent(
                    weatherSet.getExtendedForecastUrl(),
                    weatherSet.getClientId() +
                            "_forecastClickDay_EXTENDED",
                    context,
                    "WidgetExtendedUrlClicked",
                    widgetSize);

            views.setOnClickPendingIntent(R.id.widget_extended_forecast_link,
                    extendedForecastClickPendingIntent);
        }
    }

    /**
     * Sets the corresponding weather background on the widget view depending on the weather
     * data.
     * @param context the application context.
     * @param views the RemoteViews to update
     * @param weatherSet containing weather info, used for setting background.
     * @param rows number of rows in layout.
     * @param options information about the widget including its size.
     */
    private void setBackgroundImage(Context context,
            RemoteViews views,
            WeatherSet weatherSet,
            int rows,
            Bundle options,
            boolean usePortrait) {
        // A row count of -1 means the widget size is unknown, so no background is scaled. The
        // existing background is kept.
        if (weatherSet == null || weatherSet.getCurrentCondition() == null || rows == -1) {
            // Do nothing
            return;
        }

        final int weatherId = weatherSet.getCurrentCondition().getWeatherType();
        final boolean isDaytime = weatherSet.getCurrentCondition().getIsDaytime();
        final boolean isWinter = Utils.isWinter(weatherSet);

        final int background = WidgetBackgroundMapper
                .getInstance()
                .getWidgetBackground(weatherId, isDaytime, isWinter);

        // -1 means no background is mapped for this weather, day/night and season combination, and
        // the current one is kept.
        if (background != -1) {
            WidgetUtils.setScaledBackground(context,
                    views,
                    background,
                    rows,
                    options,
                    usePortrait);
        }
    }

    /**
     * Fill all the standard weather views with values.
     * @param context The current application context
     * @param views the RemoteViews that will be used to update the widget
     * @param weatherSet Contain the latest successfully fetched weather info
     * @param current Current weather condition
     * @param today Today's forecast
     */
    private void updateCurrentWeatherViews(
            Context context,
            RemoteViews views,
            WeatherSet weatherSet,
            CurrentCondition current,
            ForecastCondition today) {
        views.setTextViewText(R.id.widget_city_name, weatherSet.getLocation().getCity());
        views.setTextViewText(R.id.widget_current_temperature, Utils.formatDegrees(context,
                current.getTemperature()));
        views.setTextViewText(R.id.widget_weather_condition, current.getWeatherText());
        views.setTextViewText(R.id.widget_low_temp, Utils.formatDegrees(context,
                today.getLowTemperature()));
        views.setTextViewText(R.id.widget_high_temp, Utils.formatDegrees(context,
                today.getHighTemperature()));
        WidgetUtils.setImageView(
                context,
                views,
                R.id.widget_current_weather_icon,
                mWeatherMapper.getIcon(current.getWeatherType()));
        views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);

        final String timeZone = Utils.getTimeZone(weatherSet.getGmtOffset());
        // Both views must expose a remotable setTimeZone(String) method, so the clock follows the
        // location's offset instead of the device's.
        views.setString(R.id.widget_city_time, "setTimeZone", timeZone);
        views.setString(R.id.widget_am_pm, "setTimeZone", timeZone);

        final int realFeel = current.getRealFeel();
        // Integer.MIN_VALUE marks a missing RealFeel value, and the view is removed from the
        // layout.
        if (realFeel == Integer.MIN_VALUE) {
            views.setViewVisibility(R.id.widget_realfeel, View.GONE);
        } else {
            views.setTextViewText(
                    R.id.widget_realfeel,
                    Utils.formatRealFeel(context, realFeel));
        }

        // The calendar is created in the location's time zone, so the weekday shown is the one at
        // that place, not on the device.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        views.setTextViewText(R.id.widget_day, Utils.getWeekday(context, calendar, 0));
    }

    /**
     * Fill all the standard forecast views with values.
     * @param context Application context
     * @param weatherSet Contain the weather info that should be used to update the child items.
     * @param views the RemoteViews that will be used to update the widget
     * @param forecastViews An array that represents the values from the views in forms of
     *     {container, hightemp, lowtemp, icon, day}.
     * @param widgetSize a string representation in format NxM with the size of the widget.
     */
    private void updateForecastItem(Context context,
            final WeatherSet weatherSet,
            RemoteViews views,
            int[][] forecastViews,
            String widgetSize) {
        // Row i of forecastViews is filled from forecast i + 1, so the first row shows tomorrow.
        // Columns are {container, high, low, icon, day}.
        for (int i = 0; i < forecastViews.length; i++) {
            ForecastCondition forecast = weatherSet.getForecastCondition(i + 1);

            int icon = mWeatherMapper.getIcon(forecast.getDayWeatherType());
            // -1 means the weather type has no icon, and the previous image and description stay
            // in place.
            if (icon != -1) {
                WidgetUtils.setImageView(
                        context,
                        views,
                        forecastViews[i][3],
                        icon);

                views.setContentDescription(
                        forecastViews[i][3],
                        forecast.getWeatherText());
            }

            views.setTextViewText(forecastViews[i][4], getWeekDay(i + 1, weatherSet, context));

            // If either temperature is missing, both show the short no-value symbol. The icon is
            // hidden as well, overriding any image set above.
            if (forecast.getLowTemperature() == Integer.MIN_VALUE
                    || forecast.getHighTemperature() == Integer.MIN_VALUE) {
                final String shortNoValueSymbol = Utils.getShortNoValueSymbol(context);
                views.setTextViewText(forecastViews[i][1], shortNoValueSymbol);
                views.setTextViewText(forecastViews[i][2], shortNoValueSymbol);
                views.setViewVisibility(forecastViews[i][3], View.GONE);
            } else {
                final String highTemp =
                        Utils.formatDegrees(context, forecast.getHighTemperature());
                final String lowTemp =
                        Utils.formatDegrees(context, forecast.getLowTemperature());

                views.setTextViewText(forecastViews[i][1], highTemp);
                views.setTextViewText(forecastViews[i][2], lowTemp);
                views.setViewVisibility(forecastViews[i][3], View.VISIBLE);
            }

            // For example, client "abc" and row 0 produce the action "abc_forecastClickDay_1" and
            // the analytics action "WidgetForecastDay1UrlClicked".
            PendingIntent forecastClickPendingIntent = getForecastClickPendingIntent(
                    forecast.getUrl(),
                    weatherSet.getClientId() +
                            "_forecastClickDay_" + (i + 1),
                    context,
                    getAnalyticsAction(i + 1),
                    widgetSize);

            views.setOnClickPendingIntent(forecastViews[i][0], forecastClickPendingIntent);
        }
    }

    /**
     * Depending on if we have a location service on the device or not. This method will update with
     * one of two images.
     * @param context the current context
     * @param views the RemoteViews to update
     */
    private void updateLocationPinIcon(Context context, final RemoteViews views) {
        int drawableLocationPinIcon = R.drawable.ic_my_location;
        // The disabled pin is shown when this device cannot provide a current location.
        if (!ServiceProviderHelperFactory.createHelper(context).canGetCurrentLocation()) {
            drawableLocationPinIcon = R.drawable.ic_my_location_disabled;
        }

        WidgetUtils.setImageView(
                context,
                views,
                R.id.widget_location_pin_icon,
                drawableLocationPinIcon);

        views.setViewVisibility(R.id.widget_location_pin_icon, View.VISIBLE);
    }

    /**
     * Update the widget layout with information corresponding to the given
     * weather set.
     * @param context the current context
     * @param views the RemoteViews to update
     * @param weatherSet a container with weather information
     * @param rows number of rows and columns in layout.
     * @param options information about the widget including its size.
     */
    public void updateAppWidgetViews(
            final Context context,
            RemoteViews views,
            final WeatherSet weatherSet,
            int[] rows,
            final Bundle options,
            boolean usePortrait) {
        // rows holds the widget's rows and columns. The same size string is attached to every
        // forecast click for analytics.
        final String widgetSize = WidgetUtils.rowsColsToString(rows);

        populateCurrentWeatherView(context, views, weatherSet);
        populateForecastWeatherView(context, views, weatherSet, widgetSize);
        // rows[0] is the row count, so rows must have at least one element. The background is
        // skipped when no current condition exists, even if the forecast rows were filled.
        setBackgroundImage(context, views, weatherSet, rows[0], options, usePortrait);
    }
}
