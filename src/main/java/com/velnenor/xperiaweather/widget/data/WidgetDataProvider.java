package com.velnenor.xperiaweather.widget.data;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.WeatherLocation;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.service.WeatherService;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.WeatherServiceResultCallback;
import com.velnenor.xperiaweather.WeatherServiceResultReceiver;
import com.velnenor.xperiaweather.utils.WeatherFetcher;
import com.velnenor.xperiaweather.utils.WeatherFetcherImpl;
import com.velnenor.xperiaweather.widget.BaseWidgetProvider;
import com.velnenor.xperiaweather.widget.ClockAndWeatherWidgetProvider;
import com.velnenor.xperiaweather.widget.LegacyWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetRemoteViewUpdaterFactory;
import com.velnenor.xperiaweather.widget.WidgetUtils;
import com.velnenor.xperiaweather.widget.uiupdater.WidgetRemoteViewUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for widget data. Implementations shall extend this class and implement all methods
 * marked as abstract.
 */
public abstract class WidgetDataProvider {

    /**
     * Shared by every provider instance and widget type, and keyed by weather client id. A weather
     * set stored here by any callback is visible to all widgets that use the same client id.
     */
    protected static final Map<String, WeatherSet> mWeatherSetMap
            = new HashMap<String, WeatherSet>();

    protected final WidgetRemoteViewUpdater mRemoteViewsUpdater;

    protected BaseWidgetProvider.WidgetType mWidgetType;

    private final WeatherFetcher mWeatherFetcher;

    /**
     * Extensions shall have a default constructor and set the member variables through this
     * constructor.
     *
     * @param widgetType the type of widget
     */
    protected WidgetDataProvider(BaseWidgetProvider.WidgetType widgetType) {
        mWidgetType = widgetType;
        mWeatherFetcher = new WeatherFetcherImpl();
        mRemoteViewsUpdater = WidgetRemoteViewUpdaterFactory.newInstance(widgetType);
    }

    /**
     * Loads the persisted settings for the client, adjusts them, and saves them before returning,
     * so the fetch reads the same state that is on disk. forceUpdate selects setup state 1;
     * otherwise 2 is stored, the same value saveSetupState writes once valid data arrives.
     */
    private ClientSettings getClientSettings(Context context, String clientId, boolean forceUpdate) {
        ClientSettings clientSettings = new ClientSettings(clientId);
        clientSettings.initSync(context);

        // For any client other than the current-location one, the client id also serves as the
        // city id when no city id is stored yet.
        if (!TextUtils.equals(clientId, "current_location_client_id")) {
            if (TextUtils.isEmpty(clientSettings.getCityId())) {
                clientSettings.setCityId(clientId);
            }
        }

        // The current-location client always ends up with use-my-location switched on, even if it
        // was stored as off.
        if (TextUtils.equals(clientId, "current_location_client_id")) {
            if (!clientSettings.isUseMyLocation()) {
                clientSettings.setUseMyLocation(true);
            }
        }

        if (forceUpdate) {
            clientSettings.setSetupState(1);
        } else {
            clientSettings.setSetupState(2);
        }

        clientSettings.save(context);
        return clientSettings;
    }

    /**
     * new Handler() binds to the calling thread's Looper. It must be called on a Looper thread,
     * and results are delivered back on that thread.
     */
    private void getWeatherData(Context context, String clientId, boolean forceUpdate) {
        ClientSettings settings = getClientSettings(context, clientId, forceUpdate);
        Handler handler = new Handler();
        WeatherServiceResultReceiver resultReceiver =
                new WeatherServiceResultReceiver(handler, new WeatherResultCallback(context));
        mWeatherFetcher.getWeather(context, resultReceiver, settings, true, true);
    }

    /**
     * getInt returns 0 for a missing key, so an empty bundle counts as invalid. The bundle itself
     * must not be null.
     */
    private boolean isWidgetSizeValid(Bundle widgetOptions) {
        int minWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        return minWidth > 0 && maxWidth > 0;
    }

    /**
     * Extensions shall implement this method to update the widget data.
     *
     * @param context       The Context that can be used to access Android system features.
     * @param clientId      Weather service client id
     * @param options       Contains information about the size of the widget and other properties.
     *                      See constants prefixed with OPTION_ in {@link AppWidgetManager}
     * @param widgetSize    The target size of the widget
     * @param darkTheme     True if dark theme should be used, false for light theme
     * @param appWidgetId   The unique id of the widget
     * @param databaseId    The unique id of the widget in the settings database if available
     * @return The RemoteViews object representation of the data provided; cannot be null.
     */
    public abstract RemoteViews createRemoteViews(Context context, String clientId, Bundle options,
            int[] widgetSize, boolean darkTheme,
            int appWidgetId, int databaseId);

    /**
     * This is only for debugging of weather and cannot be used for real forecasts.
     * Will get the next weather states one after one when calling this method.
     */
    public void getDebugWeatherStateData(Context context, String clientId) {
        // Unlike getClientSettings, these settings are only loaded, never changed or saved.
        ClientSettings clientSettings = new ClientSettings(clientId);
        clientSettings.initSync(context);

        Handler handler = new Handler();
        WeatherServiceResultReceiver resultReceiver =
                new WeatherServiceResultReceiver(handler, new WeatherResultCallback(context));

        // Each call makes the service advance to its next debug condition. Results arrive through
        // the same callback as real forecasts.
        Intent intent = new Intent(context, WeatherService.class);
        intent.setAction("com.velnenor.weatherservice.action.ACTION_NEXT_DEBUG_CONDITION");
        intent.putExtra("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER", resultReceiver);
        intent.putExtra("com.velnenor.weatherservice.extra.EXTRA_SETTINGS", clientSettings);
        context.startService(intent);
    }

    /**
     * Extensions shall implement this method to display an empty fragment that prompts to tap on it
     * to setup the weather.
     *
     * @param context       The Context that can be used to access Android system features.
     * @param options       Contains information about the size of the widget and other properties.
     *                      See constants prefixed with OPTION_ in {@link AppWidgetManager}
     * @param widgetSize    The target size of the widget
     * @param darkTheme     True if dark theme should be used, false for light theme
     * @return The RemoteViews object representation of the data provided; cannot be null.
     */
    public abstract RemoteViews getEmptyRemoteViews(Context context,
            Bundle options, int[] widgetSize, boolean darkTheme);

    /**
     * Extensions shall implement this method to return an empty fragment for the given widget.
     *
     * @param context       The Context that can be used to access Android system features.
     * @param options       Contains information about the size of the widget and other properties.
     *                      See constants prefixed with OPTION_ in {@link AppWidgetManager}
     * @param appWidgetId   The unique id of the widget
     * @param darkTheme     True if dark theme should be used, false for light theme
     * @return The RemoteViews object representation of the data provided.
     */
    public abstract RemoteViews getEmptyRemoteViews(Context context,
            Bundle options, int appWidgetId, boolean darkTheme);

    public WidgetRemoteViewUpdater getRemoteViewsUpdater() {
        return mRemoteViewsUpdater;
    }

    /**
     * True only after a valid set for this client has been received in this process, through any
     * provider instance.
     */
    public boolean hasWeatherData(String clientId) {
        return mWeatherSetMap.containsKey(clientId);
    }

    /**
     * A helper method that can be used for populating a RemoteViews with an empty fragment.
     *
     * @param context       The Context that can be used to access Android system features.
     * @param views         The RemoteViews that is to be populated
     * @param options       Contains information about the size of the widget and other properties.
     *                      See constants prefixed with OPTION_ in {@link AppWidgetManager}
     * @param widgetSize    The target size of the widget
     * @param darkTheme     True if dark theme should be used, false for light theme
     */
    protected void populateEmptyRemoteViews(Context context, RemoteViews views, Bundle options,
            int widgetSize, boolean darkTheme) {
        // Before the host reports a size, both widths are 0. The views are then left untouched
        // rather than scaled to a zero size.
        if (!isWidgetSizeValid(options)) {
            return;
        }
        WidgetUtils.setScaledBackground(context, views, R.drawable.day_clearsky_2x4, widgetSize,
                options, darkTheme);
        WidgetUtils.setImageView(views, R.id.widget_empty_icon, R.drawable.sunny);
    }

    public void refreshWeatherData(Context context, String clientId, boolean forceUpdate) {
        getWeatherData(context, clientId, forceUpdate);
    }

    /**
     * Sets the visibility of all three forecast elements of the widget.
     *
     * @param views      the views
     * @param visibility the visibility
     */
    protected void setForecastViewVisibility(RemoteViews views, int visibility) {
        views.setViewVisibility(R.id.widget_forecast_day1, visibility);
        views.setViewVisibility(R.id.widget_forecast_day2, visibility);
        views.setViewVisibility(R.id.widget_forecast_day3, visibility);
    }

    /**
     * Passes forceUpdate false, so setup state 2 is saved before the cached weather is requested.
     */
    public void updateWithCachedWeather(Context context, String clientId) {
        ClientSettings settings = getClientSettings(context, clientId, false);
        Handler handler = new Handler();
        WeatherServiceResultReceiver resultReceiver =
                new WeatherServiceResultReceiver(handler, new WeatherResultCallback(context));
        mWeatherFetcher.getCachedWeather(context, resultReceiver, settings);
    }

    /**
     * Receives weather results and forwards them to the widget providers.
     */
    private static class WeatherResultCallback implements WeatherServiceResultCallback {
        private final Context mContext;

        public WeatherResultCallback(Context context) {
            mContext = context;
        }

        /**
         * Always records setup state 2. City fields are copied only for the current-location
         * client, only when the set is new, and only when both id and city are non-empty, so a
         * partial location never overwrites stored values. apply() writes asynchronously.
         */
        private void saveSetupState(WeatherSet weatherset, boolean updated) {
            SharedPreferences.Editor editor =
                    ServiceUtils.getSettingsSharedPreference(mContext,
                            weatherset.getClientId()).edit();
            editor.putInt("setupState", 2);

            if (updated && weatherset.getClientId().equals(
                    "current_location_client_id")) {
                WeatherLocation weatherLocation = weatherset.getLocation();
                if (weatherLocation != null && !TextUtils.isEmpty(weatherLocation.getCity())
                        && !TextUtils.isEmpty(weatherLocation.getId())) {
                    editor.putString("cityId",
                            weatherset.getLocation().getId());
                    editor.putString("city",
                            weatherset.getLocation().getCity());
                }
            }
            editor.apply();
        }

        /**
         * An explicit broadcast to one widget provider class, so only that class receives it.
         */
        private void sendProgressStateChanged(String clientId, boolean inProgress,
                Class<?> widgetClass) {
            Intent intent = new Intent("WidgetDataProvider.ProgressStateChange", null, mContext,
                    widgetClass);
            intent.putExtra("WidgetDataProvider.DataAvailableClientIdExtra", clientId);
            intent.putExtra("WidgetDataProvider.ProgressStateChangeExtra", inProgress);
            mContext.sendBroadcast(intent);
        }

        private void updateWeatherData(WeatherSet weatherset, boolean updated, boolean inProgress,
                Class<?> widgetClass) {
            // A set that is neither new nor cached is dropped, with no map write and no broadcast.
            // Being called once per widget class repeats the put with the same value.
            if (updated || weatherset.isCached()) {
                mWeatherSetMap.put(weatherset.getClientId(), weatherset);
                Intent intent = new Intent("WidgetDataProvider.DataAvailable", null, mContext,
                        widgetClass);
                intent.putExtra("WidgetDataProvider.DataAvailableClientIdExtra",
                        weatherset.getClientId());
                intent.putExtra("WidgetDataProvider.ProgressStateChangeExtra", inProgress);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void dataReceived(WeatherSet weatherSet, boolean success,
                int errorCode, boolean inProgress, int locationCount) {
            // A null set or one without valid data is ignored entirely; even the setup state is
            // not saved.
            if (weatherSet != null && weatherSet.hasValidData()) {
                boolean updated = true;
                WeatherSet storedWeatherSet = mWeatherSetMap.get(weatherSet.getClientId());
                // A set with the same last-update-success value as the stored one counts as a
                // repeat. It is then forwarded only if it is marked cached.
                if (storedWeatherSet != null
                        && storedWeatherSet.getLastUpdateSuccess()
                            == weatherSet.getLastUpdateSuccess()) {
                    updated = false;
                }

                // Each widget family gets its own DataAvailable broadcast. The map is already
                // updated before the first broadcast is sent.
                updateWeatherData(weatherSet, updated, inProgress, LegacyWidgetProvider.class);
                updateWeatherData(weatherSet, updated, inProgress,
                        ClockAndWeatherWidgetProvider.class);
                updateWeatherData(weatherSet, updated, inProgress, WidgetProvider.class);

                // Saved after the broadcasts, so receivers may still read the previous setup
                // state.
                saveSetupState(weatherSet, updated);
            }
        }

        @Override
        public void progressStateChanged(String clientId, boolean inProgress, int locationCount) {
            // Progress changes go to all three widget families, whether or not any data exists for
            // the client.
            sendProgressStateChanged(clientId, inProgress, LegacyWidgetProvider.class);
            sendProgressStateChanged(clientId, inProgress,
                    ClockAndWeatherWidgetProvider.class);
            sendProgressStateChanged(clientId, inProgress, WidgetProvider.class);
        }
    }

    /**
     * Messages carry the Context in obj, the progress type in what and the widget id in arg1.
     */
    protected abstract static class ProgressBarHandler extends Handler {

        protected PendingIntent getOnClickAlarmPendingIntent(Context context) {
            return PendingIntent.getActivity(context, 0,
                    new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        }

        /**
         * The action includes the widget id because PendingIntent matching ignores extras. With
         * request code 0 and FLAG_UPDATE_CURRENT, widgets with identical actions would share one
         * PendingIntent, and the last one would overwrite the others' client id and size.
         */
        protected PendingIntent getOnClickWeatherPendingIntent(Context context, int appWidgetId,
                int[] size) {
            String clientId = WidgetUtils.loadWidgetClientIdFromPreferences(context, appWidgetId);
            final Intent intent = new Intent(context, MainActivity.class);
            // Start the app in a fresh task, clearing any existing one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID", clientId);
            intent.putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE",
                    WidgetUtils.widgetSizeToString(size));
            intent.setAction("appWidgetClicked_" + appWidgetId);

            return PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        abstract void hideProgressBar(Context context, int type, int appWidgetId);

        @Override
        public void handleMessage(Message msg) {
            hideProgressBar((Context) msg.obj, msg.what, msg.arg1);
        }

        /**
         * Updates the click listeners on the widget.
         *
         * @param context the application context
         * @param views the remote views to update
         * @param manager the app widget manager
         * @param appWidgetId the id of the widget
         */
        protected void updateOnClickPendingIntents(Context context, RemoteViews views,
                AppWidgetManager manager, int appWidgetId) {
            // If the manager does not know the widget, both touch areas keep their previous click
            // intents.
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            AppWidgetProviderInfo providerInfo = manager.getAppWidgetInfo(appWidgetId);
            if (providerInfo == null || options == null) {
                return;
            }
            views.setOnClickPendingIntent(R.id.widget_weather_touch_area,
                    getOnClickWeatherPendingIntent(context, appWidgetId,
                            WidgetUtils.getWidthHeight(options, providerInfo)));
            views.setOnClickPendingIntent(R.id.widget_clock_touch_area,
                    getOnClickAlarmPendingIntent(context));
        }
    }
}
