/*
 * Keeps the app's home-screen weather widgets in step with the weather content provider.
 * Broadcasts reach onReceive and are routed in onAsync: data-change actions refresh the widgets
 * bound to the changed client id, an updating action shows a spinner, and anything else redraws
 * every widget. setWidgetData reads one aggregate cursor and one forecast cursor per widget and
 * builds a RemoteViews from them: city, local date, current conditions, three following days,
 * click targets and a condition-based background. When no data is available, showSpinner posts a
 * ten-second timeout to the static main-thread handler, which swaps the spinner for dashes unless
 * a later data refresh cancels the message first.
 */
package com.velnenor.xperiaweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.xperiaweather.ChromeCustomTabActivity;
import com.velnenor.xperiaweather.GoAsync;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.WeatherFragment;
import com.velnenor.xperiaweather.locations.SearchLocationsActivity;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider implements GoAsync {
    /**
     * Runs on the main looper and fires the spinner timeout that showSpinner posts. Each message
     * carries the widget id in what, the Context in obj and the widget height in arg1, so one
     * widget's timeout can be cancelled with removeMessages(appWidgetId).
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Context context = (Context) msg.obj;
            final int appWidgetId = msg.what;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Builds a fresh layout for the height saved in arg1 and pushes it as a full update,
            // so the widget shows the bare layout with dashes and none of the data or click
            // intents from the spinner view.
            RemoteViews views = new RemoteViews(context.getPackageName(), resolveLayoutRes(msg.arg1));

            views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
            views.setViewVisibility(R.id.widget_dashes, View.VISIBLE);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    };

    /**
     * Shows a progress spinner on one configured widget and arms a ten-second fallback to dashes.
     * Widgets with no saved client id, or whose provider info is gone, are left unchanged.
     */
    public void showSpinner(Context context, final int appWidgetId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String clientId = WidgetUtils.loadWidgetClientIdFromPreferences(context, appWidgetId);
        if (clientId == null) {
            return;
        }
        final Bundle widgetOptions = getAppWidgetOptions(
                appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo == null) {
            return;
        }

        // Passing true builds the data layout chosen by height rather than the empty setup layout,
        // so the spinner sits where the data will appear.
        RemoteViews views = createRemoteViews(context, appWidgetId,
                true, WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo), widgetOptions);
        views.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
        views.setViewVisibility(R.id.widget_dashes, View.GONE);

        // what is the widget id, so a later setWidgetData or updateAllWidgets can cancel this
        // exact timeout with removeMessages before it fires.
        Message m = sHandler.obtainMessage(appWidgetId, context);
        // The height goes with the message because the handler must rebuild the same
        // height-dependent layout without access to the widget options.
        m.arg1 = WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo)[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
        sHandler.sendMessageDelayed(m, 10000);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Handles a provider change for one client id. A null id puts every widget into the setup
     * state. Otherwise only widgets whose saved id equals clientId are redrawn, and all other
     * widgets are left untouched.
     */
    public void updateWidgetWithNewData(final Context context, String clientId) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : WidgetUtils.getAllWeatherAppWidgetIds(context, appWidgetManager)) {
            final Bundle widgetOptions = getAppWidgetOptions(
                    appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            // A widget without provider info is skipped, and the widgets after this id in the list
            // are still visited on this pass.
            if (appWidgetInfo == null) {
                continue;
            }
            final String persistedWidgetClientId = WidgetUtils.loadWidgetClientIdFromPreferences(context, appWidgetId);
            if (clientId == null) {
                displayWidgetSetupState(context, appWidgetManager, appWidgetId, widgetOptions, appWidgetInfo);
            } else if (persistedWidgetClientId != null && persistedWidgetClientId.equals(clientId)) {
                // "0" is the current-location client id, which is drawn only while location data
                // can be read. Any other matching id is always refreshed.
                if (!persistedWidgetClientId.equals("0") ||
                        WeatherProviderUtils.canReadLocationData(context, null)) {
                    setWidgetData(context, appWidgetManager, appWidgetId, widgetOptions, appWidgetInfo, clientId);
                } else {
                    // Location data is not readable, so the empty layout with the sunny icon is
                    // shown, and tapping it opens setup.
                    RemoteViews views = createRemoteViews(context, appWidgetId,
                            false, WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo), widgetOptions);
                    WidgetUtils.setImageView(views, R.id.widget_empty_icon,
                            R.drawable.sunny);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }
    }

    /**
     * Redraws every weather widget from its saved client id, for actions that are not data-change
     * or spinner broadcasts.
     */
    public void updateAllWidgets(final Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        for (int appWidgetId : WidgetUtils.getAllWeatherAppWidgetIds(context, appWidgetManager)) {
            final Bundle widgetOptions = getAppWidgetOptions(
                    appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo == null) {
                continue;
            }
            String clientId = WidgetUtils.loadWidgetClientIdFromPreferences(context, appWidgetId);
            // Rewrites an older stored id to "0" in preferences first, so this and later passes
            // treat the widget as the current-location widget.
            if (clientId != null && clientId.equals("current_location_client_id")) {
                // Change the old current location client id
                // then update the widget with real data
                WidgetUtils.saveWidgetClientIdInPreferences(context, appWidgetId, "0", true, false);
                clientId = "0";
            }
            // A widget with no client id, or a current-location widget without readable location
            // data, gets the empty setup layout instead of data.
            if (clientId == null || (clientId.equals("0") &&
                    !WeatherProviderUtils.canReadLocationData(context, null))) {
                RemoteViews views = createRemoteViews(context, appWidgetId,
                        false, WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo), widgetOptions);
                WidgetUtils.setImageView(views, R.id.widget_empty_icon,
                        R.drawable.sunny);
                // Cancels any pending spinner timeout, so it cannot later replace the setup layout
                // with the dashes layout.
                sHandler.removeMessages(appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                setWidgetData(context, appWidgetManager, appWidgetId, widgetOptions, appWidgetInfo, clientId);
            }
        }
    }

    /**
     * Fills one widget from provider data for clientId. Both cursors are closed by
     * try-with-resources. If either cursor is null or the aggregate cursor is empty, the widget
     * falls back to showSpinner, which arms the dashes timeout again.
     */
    public void setWidgetData(Context context, final AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle widgetOptions, AppWidgetProviderInfo appWidgetInfo, String clientId) {

        int[] widthHeight;
        String sizeString;
        int[] maxMin;
        int widgetHeight;
        try (Cursor aggregateData = WeatherProviderUtils.getAggregateDataForId(context, clientId, null);
             Cursor forecastData = WeatherProviderUtils.getForecastDataForId(context, clientId, null)) {
            // Any earlier spinner timeout is dropped before drawing, whether or not data turns out
            // to be present.
            sHandler.removeMessages(appWidgetId);
            if (aggregateData != null && forecastData != null && aggregateData.moveToFirst()) {
                RemoteViews views = createRemoteViews(context, appWidgetId,
                        true, WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo), widgetOptions);
                views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
                widthHeight = WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo);
                widgetHeight = widthHeight[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()];
                views.setOnClickPendingIntent(R.id.widget_layout,
                        getOnClickPendingIntent(context, "appWidgetClicked_", appWidgetId,
                                widthHeight, "Weather Widget", clientId));
                setCurrentLocationPin(context, views, clientId);
                sizeString = WidgetUtils.widgetSizeToString(widthHeight);
                setupCityAndTime(aggregateData, views, context, sizeString, clientId, appWidgetId);
                // Sized to the row count, so every cursor position indexes a slot. It holds the
                // daily average temperatures that feed the winter check for the background.
                maxMin = new int[forecastData.getCount()];
                // The provider's query leaves the cursor on its first row, so it is moved before
                // it: the first moveToNext lands on position 0, today's row, which also supplies
                // the current-weather section.
                forecastData.moveToPosition(-1);
                while(forecastData.moveToNext()) {
                    if(forecastData.isFirst()) {
                        setupCurrentWeather(aggregateData, forecastData, views, context);
                    }
                    int maxTemperature = (int) Math.round(forecastData.getDouble(
                        forecastData.getColumnIndex(Utils.getForecastMaxTemperatureColumnName(context))));
                    int minTemperature = (int) Math.round(forecastData.getDouble(
                        forecastData.getColumnIndex(Utils.getForecastMinTemperatureColumnName(context))));
                    String time = forecastData.getString(forecastData.getColumnIndex(
                        "Forecast_Date"));
                    // A new parser is made for each row. followingDayForecast parses the
                    // Forecast_Date string with it to get the weekday names.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    followingDayForecast(sdf, time, views, context, maxTemperature, minTemperature,
                        forecastData, clientId, sizeString, appWidgetId);
                    // Integer division truncates toward zero: a max of 7 and min of 2 give 9 / 2 =
                    // 4, and -3 and -4 give -7 / 2 = -3.
                    int averageTemperatureForDayInt = Utils.safeAdd(maxTemperature, minTemperature) / 2;
                    maxMin[forecastData.getPosition()] = averageTemperatureForDayInt;

                    views.setViewVisibility(R.id.widget_progress_bar, View.GONE);
                    views.setViewVisibility(R.id.widget_dashes, View.GONE);
                }
                // Replaces the default clear-sky background set in getRemoteViews with one picked
                // from the current icon, day flag and winter check.
                setWidgetBackground(aggregateData, context, views, widgetHeight, maxMin, widgetOptions);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                showSpinner(context, appWidgetId);
            }
        }
    }

    /**
     * Picks the background drawable from the aggregate row's condition icon, its day-time flag and
     * Utils.isWinter on the daily averages, then scales it to the widget height.
     */
    public void setWidgetBackground(Cursor aggregate, Context context, RemoteViews views, int widgetHeight, int[] maxMin, Bundle widgetOptions) {
        int weatherIcon = (int) aggregate.getDouble(aggregate.getColumnIndex("Condition_WeatherIcon"));
        String checkIsDay = aggregate.getString(aggregate.getColumnIndex("Condition_IsDayTime"));
        boolean isWinter = Utils.isWinter(context, maxMin);
        boolean isDay = false;

        // Only the exact string "true" counts as day. "false" and any other value leave isDay
        // false, so the night variant is used.
        if(checkIsDay.equals("true")) {
            isDay = true;
        } else if (checkIsDay.equals("false")) {
            isDay = false;
        }

        WidgetBackgroundMapper resourceMapper = WidgetBackgroundMapper.getInstance();
        WidgetUtils.setScaledBackground(context, views, resourceMapper.getWidgetBackground(weatherIcon, isDay, isWinter), widgetHeight, widgetOptions, true);
    }

    /**
     * Reads today's high and low from the forecast row the cursor is on, and the current
     * temperature, condition text, real-feel value and icon code from the aggregate row.
     */
    public void setupCurrentWeather(Cursor aggregate, Cursor forecast, RemoteViews views, Context context) {
        int maxTemperature = (int) Math.round(forecast.getDouble(
                forecast.getColumnIndex(Utils.getForecastMaxTemperatureColumnName(context))));

        int minTemperature = (int) Math.round(forecast.getDouble(
                forecast.getColumnIndex(Utils.getForecastMinTemperatureColumnName(context))));

        double temperatureDouble = aggregate.getDouble(
                aggregate.getColumnIndex(Utils.getCurrentTemperatureColumnName(context)));
        // Rounding before the cast gives nearest-integer degrees: 21.6 becomes 22, whereas a bare
        // cast would give 21.
        temperatureDouble = Math.round(temperatureDouble);
        int temperature = (int) temperatureDouble;
        String temperatureDetailText = Utils.getTemperatureText(context, temperature, true);
        String conditionText = aggregate.getString(aggregate.getColumnIndex(
                "Condition_WeatherText"));
        int realFeel = aggregate.getInt(
                aggregate.getColumnIndex(Utils.getRealFeelColumnName(context)));
        int icon = aggregate.getInt(
                aggregate.getColumnIndex("Condition_WeatherIcon"));

        views.setTextViewText(R.id.widget_high_temp, Utils.getTemperatureText(context, maxTemperature, false));
        views.setTextViewText(R.id.widget_low_temp, Utils.getTemperatureText(context, minTemperature, false));
        views.setTextViewText(R.id.widget_current_temperature, temperatureDetailText);
        views.setTextViewText(R.id.widget_weather_condition, conditionText);

        views.setTextViewText(R.id.widget_realfeel, Utils.formatRealFeel(context, realFeel));
        setBackgroundImage(views, R.id.widget_current_weather_icon, icon);
    }

    /**
     * Shows the my-location pin only for the current-location client id "0" and hides it for saved
     * cities.
     */
    public void setCurrentLocationPin(Context context, RemoteViews views, String clientId) {
        if (clientId.equals("0")) {
            WidgetUtils.setImageView(views, R.id.widget_location_pin_icon, R.drawable.ic_my_location);
            views.setViewVisibility(R.id.widget_location_pin_icon, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_location_pin_icon, View.GONE);
        }
    }

    /**
     * Sets the city name and the extended-forecast link, points the two time views at the
     * location's time zone, and writes the location's own date into widget_day.
     */
    public void setupCityAndTime(Cursor aggregate, RemoteViews views, Context context, String sizeString, String clientId, int appWidgetId) {
        final String cityName = Utils.angliciseLocationNameIfNeeded(aggregate);

        views.setTextViewText(R.id.widget_city_name, cityName);

        String extendedForecastUrl = aggregate.getString(
                aggregate.getColumnIndex(Utils.getExtendedForecastColumnName(context)));
        // Without a URL no click intent is set on the link view.
        if (extendedForecastUrl != null) {
            views.setOnClickPendingIntent(R.id.widget_extended_forecast_link,
                    getForecastClickPendingIntent(
                            extendedForecastUrl,
                            clientId + "_forecastClickDay_EXTENDED",
                            context,
                            "WidgetExtendedUrlClicked",
                            sizeString, appWidgetId));
        }

        String timezoneId = Utils.getTimeZone(Utils.getGmtOffset(aggregate));
        // RemoteViews calls the method named setTimeZone on these views with the id, so they keep
        // the location's time and not the device's.
        views.setString(R.id.widget_city_time, "setTimeZone", timezoneId);
        views.setString(R.id.widget_am_pm, "setTimeZone", timezoneId);

        TimeZone timezone = TimeZone.getTimeZone(timezoneId);
        Calendar calendarDate = Calendar.getInstance(timezone);
        TimeZone localTimezone = Calendar.getInstance().getTimeZone();
        // Calendar.getTime returns an instant, and SimpleDateFormat formats it in the device zone.
        // Shifting the instant by the difference of raw offsets makes the formatted date match the
        // location's wall clock. With the location at UTC+9 and the device at UTC+1, offset is 8
        // hours. Raw offsets exclude daylight saving, so only standard offsets are compared.
        int offset = timezone.getRawOffset() - localTimezone.getRawOffset();
        if (offset != 0) {
            calendarDate.add(Calendar.MILLISECOND, offset);
        }

        String skeleton = "EEE, MMM d";
        // Turns the skeleton into the locale's own ordering and separators for weekday, month and
        // day.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);

        SimpleDateFormat dayFormat = new SimpleDateFormat(
                pattern, Locale.getDefault());
        String date = dayFormat.format(calendarDate.getTime());
        views.setTextViewText(R.id.widget_day, date);

    }

    /**
     * Builds the base views for a widget. For the empty layout the whole widget is also made a tap
     * target that opens setup.
     */
    public RemoteViews createRemoteViews(Context context, int appWidgetId,
            boolean hasWidgetData, int[] widgetSize, Bundle widgetOptions) {
        RemoteViews views = getRemoteViews(context, hasWidgetData,
                widgetOptions, widgetSize[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()], true);
        if (!hasWidgetData) {
            views.setOnClickPendingIntent(R.id.widget_layout,
                    getOnClickSetupPendingIntent(context, appWidgetId));
        }
        return views;
    }

    /**
     * Picks the layout: the height-based variant when there is data, otherwise the empty layout.
     * It then applies the clear-sky background as a default that later code may replace.
     */
    public RemoteViews getRemoteViews(Context context, boolean hasWidgetData,
                                      Bundle widgetOptions, int widgetHeight, boolean clearCache) {
        int layoutId;

        if (hasWidgetData) {
            layoutId = resolveLayoutRes(widgetHeight);
        } else {
            layoutId = R.layout.weather_widget_empty;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        WidgetUtils.setScaledBackground(context, views, R.drawable.day_clearsky_2x4, widgetHeight,
                widgetOptions, clearCache);

        return views;
    }

    /**
     * Builds the tap intent that opens the location search screen as a widget configure request
     * for this widget id.
     */
    public static PendingIntent getOnClickSetupPendingIntent(Context context,
                                                             int appWidgetId) {
        Intent intent = new Intent(context, SearchLocationsActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The widget id is the request code, so each widget keeps its own pending intent even
        // though all share the same action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Callers already pass the manager's options, so the fallback query runs only when that call
     * returned null.
     */
    protected Bundle getAppWidgetOptions(final AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle appWidgetOptions) {
        if (appWidgetOptions == null) {
            appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        }
        return appWidgetOptions;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget callbacks first. Broadcasts without an action
        // are then ignored.
        super.onReceive(context, intent);
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Passes this receiver to goAsync as the GoAsync handler. Its onAsync, below, does the
        // routing.
        goAsync(this, context, intent);
    }

    /**
     * Routes by action. The three provider change actions refresh the widgets bound to the "id"
     * extra. The widget-updating action shows the spinner. Anything else redraws all widgets.
     */
    @Override
    public void onAsync(Context context, Intent intent) {
        String action = intent.getAction();
        if (WeatherProviderContract.Actions.ACTION_CITIES_CHANGED.equals(action) ||
                WeatherProviderContract.Actions.ACTION_CONDITIONS_CHANGED.equals(action) ||
                WeatherProviderContract.Actions.ACTION_FORECASTS_CHANGED.equals(action)) {
            if(intent.getExtras() != null) {
                String id = intent.getExtras().getString("id");
                // A missing "id" extra gives null here, which resets every widget to the setup
                // state.
                updateWidgetWithNewData(context, id);
            }
        } else {
            if ("com.velnenor.xperiaweather.WIDGET_UPDATING".equals(action)) {
                if(intent.getExtras() != null) {
                    // getInt returns 0 when the key is absent, so showSpinner is then asked about
                    // widget id 0.
                    int widgetId = intent.getExtras().getInt("appWidgetIds");
                    showSpinner(context, widgetId);
                }
            } else {
                updateAllWidgets(context);
            }
        }
    }

    /**
     * Draws the empty layout with the sunny icon. createRemoteViews also makes the whole widget
     * open setup.
     */
    private void displayWidgetSetupState(Context context,
            final AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle widgetOptions, AppWidgetProviderInfo appWidgetInfo) {
        RemoteViews views = createRemoteViews(context, appWidgetId,
                false, WidgetUtils.getWidthHeight(widgetOptions, appWidgetInfo), widgetOptions);
        WidgetUtils.setImageView(views, R.id.widget_empty_icon,
                R.drawable.sunny);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the intent that opens a forecast URL in ChromeCustomTabActivity. The event string is
     * the action, which keeps intents for different days and locations apart, and the widget id is
     * the request code. FLAG_UPDATE_CURRENT lets a redraw refresh the URL and extras on a matching
     * pending intent.
     */
    private PendingIntent getForecastClickPendingIntent(String forecast, String event, Context context, String analyticsEvent, String widgetSize, int appWidgetId) {
        Intent intentToFire = new Intent(context, ChromeCustomTabActivity.class);
        intentToFire.setAction(event);
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentToFire.putExtra("url_to_open", forecast);
        // The analytics extra is only added for a non-empty event name.
        if (!TextUtils.isEmpty(analyticsEvent)) {
            intentToFire.putExtra("WebContentPresenterActivity.WidgetClick", analyticsEvent);
        }
        intentToFire.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE", widgetSize);
        return PendingIntent.getActivity(context, appWidgetId, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens MainActivity for the widget's client id. The request code is always 0, so the
     * per-widget action suffix is what keeps each widget's pending intent separate.
     */
    protected PendingIntent getOnClickPendingIntent(Context context, String stringAction, int appWidgetId, int[] widgetSize, String widgetTitle, String id) {
        Intent intentToFire = new Intent(context, MainActivity.class);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentToFire.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID", id);
        intentToFire.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_TYPE", widgetTitle);
        intentToFire.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE", WidgetUtils.widgetSizeToString(widgetSize));
        intentToFire.setAction(stringAction + appWidgetId);
        return PendingIntent.getActivity(context, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Fills one of the three following-day slots from the current forecast row. Positions 1, 2 and
     * 3 map to day1, day2 and day3. Position 0 (today) and positions above 3 only read the columns
     * and change no views.
     */
    public void followingDayForecast(SimpleDateFormat sdf, String time, RemoteViews views, Context context, int maxTemperature, int minTemperature, Cursor forecastDatas, String clientId, String sizeString, int appWidgetId) {

        Date dates = null;

        int iconFar = forecastDatas.getInt(forecastDatas.getColumnIndex("Forecast_Day_Icon"));
        String linkFarString = forecastDatas.getString(forecastDatas
                .getColumnIndex(Utils.getForecastDayMobileLinkColumnName(context)));
        // The stored daily link is turned into the hourly forecast URL that the day's tap target
        // opens.
        linkFarString = Utils.getHourlyFromDailyForecastUrl(linkFarString);

        try {
            // If the date string does not match the parser's pattern, the exception is printed and
            // this row's slot keeps whatever the layout already held.
            dates = sdf.parse(time);
            if(forecastDatas.getPosition() == 1) {
                // "EE" gives the short weekday name in the default locale.
                views.setTextViewText(R.id.day1_name, new SimpleDateFormat(
                        "EE", Locale.getDefault()).format(dates));

                views.setTextViewText(R.id.day1_widget_high_temp, Utils.formatDegrees(context, maxTemperature));
                views.setTextViewText(R.id.day1_widget_low_temp, Utils.formatDegrees(context, minTemperature));
                updateOnClickEventsForDay(linkFarString, context, clientId, sizeString, appWidgetId, views, R.id.widget_forecast_day1, forecastDatas.getPosition());

                setBackgroundImage(views, R.id.day1_weather_icon, iconFar);

            } else if(forecastDatas.getPosition() == 2) {
                views.setTextViewText(R.id.day2_name, new SimpleDateFormat(
                        "EE", Locale.getDefault()).format(dates));

                views.setTextViewText(R.id.day2_widget_high_temp, Utils.formatDegrees(context,maxTemperature));
                views.setTextViewText(R.id.day2_widget_low_temp, Utils.formatDegrees(context, minTemperature));
                updateOnClickEventsForDay(linkFarString, context, clientId, sizeString, appWidgetId, views, R.id.widget_forecast_day2, forecastDatas.getPosition());

                setBackgroundImage(views, R.id.day2_weather_icon, iconFar);

            } else if(forecastDatas.getPosition() == 3) {
                views.setTextViewText(R.id.day3_name, new SimpleDateFormat(
                        "EE", Locale.getDefault()).format(dates));

                views.setTextViewText(R.id.day3_widget_high_temp, Utils.formatDegrees(context, maxTemperature));
                views.setTextViewText(R.id.day3_widget_low_temp, Utils.formatDegrees(context, minTemperature));
                updateOnClickEventsForDay(linkFarString, context, clientId, sizeString, appWidgetId, views, R.id.widget_forecast_day3, forecastDatas.getPosition());

                setBackgroundImage(views, R.id.day3_weather_icon, iconFar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a forecast-URL tap target to a day slot. The day number is rowPos + 1, so the row
     * at position 1 gets the action suffix _forecastClickDay_2 and the analytics action for day 2.
     */
    public void updateOnClickEventsForDay(String link, Context context, String clientId, String sizeString, int appWidgetId, RemoteViews views, int day, int rowPos) {
        views.setOnClickPendingIntent(day, getForecastClickPendingIntent(link,
                clientId + "_forecastClickDay_" + (rowPos + 1), context, WeatherFragment.getAnalyticsAction(rowPos + 1), sizeString, appWidgetId));
    }

    /**
     * Maps a provider icon code to a flat drawable through a newly created WeatherMapper and sets
     * it as the image resource of the given view.
     */
    public void setBackgroundImage(RemoteViews views, int day, int iconImage) {
        int resId;
        WeatherFactoryAccu weatherFactory = new WeatherFactoryAccu();
        WeatherMapper weatherMapper = weatherFactory.createWeatherMapper();
        resId = weatherMapper.getIcon(iconImage, WeatherMapper.Effect.FLAT);
        views.setImageViewResource(day, resId);
    }

    // Picks the layout variant that fits the current widget height
    private static int resolveLayoutRes(int minHeightPx) {
        // Height thresholds: below 120 the one-line layout, from 120 to 229 the two-line layout,
        // and 230 or more the full layout. A height of 150, for example, gets the two-line layout.
        if (minHeightPx < 120) {
            return R.layout.weather_widget_oneline;
        }
        if (minHeightPx < 230) {
            return R.layout.weather_widget_twoline;
        }
        return R.layout.weather_widget;
    }
}
