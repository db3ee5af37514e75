/*
 * Base for combined clock-and-weather widget providers, which render the clock area, the next
 * alarm and the current-location weather into RemoteViews. onReceive passes every broadcast with a
 * non-empty action to onAsync through goAsync; onAsync always ends in updateAllWidgets, which
 * subclasses implement by calling updateWidget for each widget id. updateWidget starts from
 * createRemoteViews, which gives views in setup state with the alarm shown. It then fills in
 * weather from the aggregate row for id "0", or shows a progress bar. When it shows the progress
 * bar, it schedules a message to the shared main-thread sHandler, keyed by widget id, that draws a
 * placeholder after 10 seconds. A "was_loading" flag in the options bundle decides whether
 * updateWidget pushes its views at the end.
 */
package com.velnenor.xperiaweather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.xperiaweather.GoAsync;
import com.velnenor.xperiaweather.GoAsync$$CC;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.utils.WeatherAsyncQueryHandlerWrapper;

/**
 * Class to be extended when creating combined widgets (clock and weather).
 */
abstract public class CombinedWidgetBase extends AppWidgetProvider implements GoAsync {

    /*
        A handler that shows a fallback weather state for a widget that never received data.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        // msg.what is the widget id and msg.obj is the Context, both set by the obtainMessage call
        // in updateWidget.
        @Override
        public void handleMessage(Message msg) {
            final Context context = (Context) msg.obj;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(msg.what);
            final AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(msg.what);
            int layout;
            // Without provider info or options, the size is unknown, so the default layout for the
            // widget's kind is used instead of one chosen by width and height.
            if (info != null && widgetOptions != null) {
                int[] widthHeight = WidgetUtils.getWidthHeight(widgetOptions, info);
                layout = WidgetUtils.neededClockAndWeatherLayout(context,
                        widthHeight,
                        WidgetUtils.isLegacyWidget(context, msg.what)
                                ? LegacyWidgetProvider.class.getSimpleName()
                                : ClockAndWeatherWidgetProvider.class.getSimpleName());
            } else {
                layout = WidgetUtils.isLegacyWidget(context, msg.what)
                        ? R.layout.legacy_clock_weather_widget
                        : R.layout.clock_weather_widget;
            }

            final RemoteViews views = new RemoteViews(context.getPackageName(),
                    layout);

            // The placeholder is a sunny icon with the no-value temperature text and no city name,
            // which replaces the progress bar shown while loading.
            WidgetUtils.setImageView(views, R.id.widget_current_weather_icon, R.drawable.ic_sunny);
            views.setViewVisibility(R.id.combined_widget_setup, View.INVISIBLE);
            views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
            views.setViewVisibility(R.id.widget_city_name, View.INVISIBLE);
            views.setTextViewText(R.id.widget_current_temperature, ((Context) msg.obj)
                    .getString(R.string.no_value));

            views.setViewVisibility(R.id.progress_bar, View.GONE);
            views.setViewVisibility(R.id.widget_current_temperature, View.VISIBLE);
            views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
            views.setViewVisibility(R.id.widget_weather_touch_area, View.VISIBLE);

            // Even the placeholder opens the weather screen for this widget when tapped.
            views.setOnClickPendingIntent(R.id.widget_weather_touch_area,
                    getOnClickWeatherPendingIntent(context, msg.what));

            // The placeholder is pushed straight away, because no later updateWidget call will
            // redraw it.
            AppWidgetManager.getInstance(context)
                    .updateAppWidget(msg.what, views);
        }
    };

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes WidgetClientId
        for (int widgetId : appWidgetIds) {
            // Id 0 is skipped, so no stored preference is removed for it.
            if (widgetId != 0) {
                WidgetUtils.removeWidgetIdPreference(context, widgetId);
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The platform dispatch runs first, so standard widget broadcasts such as updates still
        // reach their callbacks. Any broadcast with a non-empty action then also triggers the work
        // in onAsync.
        super.onReceive(context, intent);

        // Broadcasts with a null or empty action stop here and cause no redraw.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        goAsync(this, context, intent);
    }

    @Override
    public void onAsync(Context context, Intent intent) {
        String action = intent.getAction();
        // This action comes from the setup button's PendingIntent. Widgets are redrawn first, then
        // tracking is enabled for id 0 under the component of the concrete subclass that received
        // it.
        if ("com.velnenor.xperiaweather.SHORTCUT_ADD_LOCATION.SETUP_CURRENT_LOCATION".equals(action)) {
            updateAllWidgets(context);
            // set current location true in provider
            WeatherProviderUtils.enableTracking(context, 0, null,
                    new ComponentName(context.getPackageName(), getClass().getName()));
        } else if (WeatherProviderContract.Actions.ACTION_CITIES_CHANGED.equals(action)
                || WeatherProviderContract.Actions.ACTION_CONDITIONS_CHANGED.equals(action)) {
            // Only changes to the entry with id "0" are handled here. City or condition changes
            // for any other id cause no redraw at all.
            if (intent.getExtras() != null && "0".equals(intent.getExtras().getString("id"))) {
                final Context finalContext = context;
                // The cities query is posted to the main looper. Its callback saves the City_Key
                // of the first row as the current-location id and may remove a notification for
                // it. The cursor is closed whether or not a row exists.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(() -> new WeatherAsyncQueryHandlerWrapper(
                        context.getContentResolver(),
                        new WeatherAsyncQueryHandlerWrapper.Callback() {
                            @Override
                            public void onQueryComplete(Cursor cursor) {
                                if (cursor.moveToFirst()) {
                                    final String currentLocationCityKey = cursor.getString(cursor
                                            .getColumnIndex("City_Key"));
                                    SharedPreferenceUtils.saveCurrentLocationRealId(
                                            finalContext, currentLocationCityKey);
                                    Utils.removeNotificationIfNeeded(finalContext,
                                            currentLocationCityKey);
                                }
                                cursor.close();
                            }
                        }).queryCities());
                // The redraw runs at once and does not wait for the posted query to finish.
                updateAllWidgets(context);
                SharedPreferenceUtils.insertMyLocationToAlertPreferencesOnFirstAdd(context);
            }
        } else {
            // Every other non-empty action, including standard widget updates, redraws all
            // widgets.
            updateAllWidgets(context);
        }
    }

    /**
     * Gets the given bundle or, if null, the current options of the widget.
     *
     * @param appWidgetManager the manager
     * @param appWidgetId the id to be used to get current options
     * @param appWidgetOptions the old options to be used
     *
     * @return the bundle with options.
     */
    protected Bundle getAppWidgetOptions(AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle appWidgetOptions) {
        // Falls back to the manager's options only when the caller passes null. updateWidget
        // already passes the manager's options, so this branch only repeats the lookup when that
        // first lookup returned null.
        if (appWidgetOptions == null) {
            appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        }

        return appWidgetOptions;
    }

    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle currentAppWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        Bundle appWidgetOptions = getAppWidgetOptions(appWidgetManager, appWidgetId,
                currentAppWidgetOptions);
        final AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // Without provider info the widget size cannot be worked out, so nothing is drawn for this
        // id.
        if (info == null) {
            return; // No provider info for this widget id.
        }
        int[] widthHeight = WidgetUtils.getWidthHeight(appWidgetOptions, info);
        // The views start in setup state: setup button visible, weather views hidden, alarm filled
        // in.
        RemoteViews views = createRemoteViews(context, widthHeight, appWidgetId);

        // If canReadLocationData reports false, the setup-state views are pushed unchanged by the
        // final check, unless the bundle already holds was_loading as true.
        if (WeatherProviderUtils.canReadLocationData(context, null)) {
            String currentTemperatureColumnName = Utils.getCurrentTemperatureColumnName(context);
            try (Cursor aggregateCursor = WeatherProviderUtils.getAggregateDataForId(context,
                    "0", null)) {

                // A pending placeholder for this widget is cancelled before either branch runs.
                // When data exists, the placeholder never shows; when loading starts, a new
                // 10-second timer replaces the old one.
                sHandler.removeMessages(appWidgetId);
                // A cursor that is null or has no first row counts as still loading.
                if ((aggregateCursor != null) && (aggregateCursor.moveToFirst())) { // condition for waiting loader instead of setup weather fragment.
                    String currentCity = Utils.angliciseLocationNameIfNeeded(aggregateCursor);
                    // The temperature is rounded before formatting, so for example 21.6 becomes
                    // 22. The true argument asks Utils.getTemperatureText for the text with its
                    // unit symbol.
                    String currentTemperatureWithSymbol = Utils.getTemperatureText(
                            context, (int) Math.round(aggregateCursor.getDouble(
                                    aggregateCursor.getColumnIndex(currentTemperatureColumnName))), true);

                    int weatherIconId = aggregateCursor.getInt(aggregateCursor
                            .getColumnIndex("Condition_WeatherIcon"));

                    // The stored icon code is turned into a drawable by the AccuWeather mapper,
                    // using the shadow effect.
                    views.setImageViewResource(R.id.widget_current_weather_icon,
                            new WeatherFactoryAccu().createWeatherMapper().getIcon(
                                    weatherIconId, WeatherMapper.Effect.SHADOW));

                    views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                    views.setViewVisibility(R.id.progress_bar, View.GONE);
                    views.setViewVisibility(R.id.widget_location, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_current_temperature, View.VISIBLE);

                    views.setTextViewText(R.id.widget_city_name, currentCity);
                    views.setTextViewText(R.id.widget_current_temperature,
                            currentTemperatureWithSymbol);

                    views.setViewVisibility(R.id.widget_weather_touch_area, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.widget_weather_touch_area,
                            getOnClickWeatherPendingIntent(context, appWidgetId));

                    // Clears the loading state
                    appWidgetOptions.putBoolean("was_loading", false);
                } else if (!appWidgetOptions.getBoolean("was_loading", false)) {
                    views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
                    views.setViewVisibility(R.id.widget_location, View.GONE);
                    views.setViewVisibility(R.id.widget_city_name, View.GONE);
                    views.setViewVisibility(R.id.widget_current_weather_icon, View.GONE);
                    views.setViewVisibility(R.id.widget_current_temperature, View.GONE);
                    views.setViewVisibility(R.id.widget_weather_touch_area, View.GONE);
                    views.setViewVisibility(R.id.progress_bar, View.VISIBLE);

                    // The message's what is the widget id and its obj is the Context. The delay of
                    // 10_000 ms means the placeholder shows 10 seconds later unless a later call
                    // with data removes it first.
                    Message message = sHandler.obtainMessage(appWidgetId, context);
                    sHandler.sendMessageDelayed(message, 10_000);

                    // Setting the flag makes the final check skip its push, since the loading
                    // views are already pushed just below.
                    appWidgetOptions.putBoolean("was_loading", true);

                    // Shows the loading state right away.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }

            }
        }
        // Pushes the views unless they are in the loading state, which was either pushed above or
        // left as it stands.
        if (!(appWidgetOptions.getBoolean("was_loading", false))) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    protected RemoteViews createRemoteViews(Context context, int[] widthHeight, int appWidgetId) {
        RemoteViews views;
        // The legacy check picks both the layout family and the provider class. The setup tap is
        // then broadcast to the provider that owns this kind of widget.
        if (WidgetUtils.isLegacyWidget(context, appWidgetId)) {
            views = new RemoteViews(context.getPackageName(),
                    WidgetUtils.neededClockAndWeatherLayout(context,
                            widthHeight, LegacyWidgetProvider.class.getSimpleName()));
            views.setOnClickPendingIntent(R.id.combined_widget_setup,
                    getOnClickSetupPendingIntent(context, LegacyWidgetProvider.class));
        } else {
            views = new RemoteViews(context.getPackageName(),
                    WidgetUtils.neededClockAndWeatherLayout(context,
                            widthHeight, ClockAndWeatherWidgetProvider.class.getSimpleName()));
            views.setOnClickPendingIntent(R.id.combined_widget_setup,
                    getOnClickSetupPendingIntent(context, ClockAndWeatherWidgetProvider.class));
        }

        // Alarm text and icon are filled in before the visibility defaults, which do not touch the
        // alarm views.
        updateAlarm(context, views);
        views.setViewVisibility(R.id.combined_widget_setup, View.VISIBLE);
        views.setViewVisibility(R.id.widget_city_name, View.GONE);
        views.setViewVisibility(R.id.progress_bar, View.GONE);
        views.setViewVisibility(R.id.widget_current_weather_icon, View.GONE);
        views.setViewVisibility(R.id.widget_current_temperature, View.GONE);
        views.setViewVisibility(R.id.widget_weather_touch_area, View.GONE);
        // This attaches the same show-alarms action that updateAlarm already set on the clock
        // touch area.
        views.setOnClickPendingIntent(R.id.widget_clock_touch_area,
                getOnClickAlarmPendingIntent(context));

        return views;
    }

    private static PendingIntent getOnClickSetupPendingIntent(Context context,
            Class<? extends AppWidgetProvider> providerClass) {
        // The explicit component makes the legacy and newer setup intents distinct, even though
        // both use request code 0.
        final Intent intentSetup = new Intent(context, providerClass);
        intentSetup.setAction("com.velnenor.xperiaweather.SHORTCUT_ADD_LOCATION.SETUP_CURRENT_LOCATION");
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent for the same
        // intent. The setup intent carries no extras.
        return PendingIntent.getBroadcast(context, 0, intentSetup,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a PendingIntent for WeatherFragment tied to a widget.
     *
     * @param context The context.
     * @param appWidgetId The appWidgetId to be used with the PendingIntent.
     * @return A pending intent for app to come to foreground and show weather.
     */
    public static PendingIntent getOnClickWeatherPendingIntent(Context context, int appWidgetId) {
        String clientId = WidgetUtils.loadWidgetClientIdFromPreferences(context, appWidgetId);
        Intent intentWeather = new Intent(context, MainActivity.class);
        // NEW_TASK plus CLEAR_TASK starts MainActivity in a fresh task, since the tap comes from
        // outside any activity.
        intentWeather.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentWeather.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID", clientId);
        // The action holds the widget id, for example "appWidgetClicked_7". Intents for different
        // widgets therefore differ and keep separate PendingIntents despite request code 0. With
        // FLAG_UPDATE_CURRENT, each one keeps the latest client id.
        intentWeather.setAction("appWidgetClicked_" + appWidgetId);
        return PendingIntent.getActivity(context, 0, intentWeather, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected static PendingIntent getOnClickAlarmPendingIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // Opens the system alarm list, with flags set to 0.
        return PendingIntent.getActivity(context, 0, intent, 0 /* no flags */);
    }

    protected void updateAlarm(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        remoteViews.setOnClickPendingIntent(R.id.widget_clock_touch_area,
                PendingIntent.getActivity(context, 0, intent, 0));

        // A null or empty next-alarm string hides both the alarm text and its icon.
        String nextAlarm = WidgetUtils.getNextAlarm(context);

        final int visibility;
        if (!TextUtils.isEmpty(nextAlarm)) {
            visibility = View.VISIBLE;
            remoteViews.setTextViewText(R.id.alarm, nextAlarm);
            WidgetUtils.setImageView(remoteViews, R.id.widget_alarm_icon, R.drawable.ic_alarm);
        } else {
            visibility = View.GONE;
        }
        remoteViews.setViewVisibility(R.id.alarm, visibility);
        remoteViews.setViewVisibility(R.id.widget_alarm_icon, visibility);
    }

    public void goAsync(BroadcastReceiver receiver, Context context, Intent intent) {
        // Passes this provider as the GoAsync whose onAsync holds the work for the received
        // broadcast.
        GoAsync$$CC.goAsync(this, receiver, context, intent);
    }

    /**
     * Subclasses decide which widget ids are redrawn. Both shown subclasses redraw the ids of both
     * widget kinds.
     */
    public abstract void updateAllWidgets(Context context);
}
