package com.velnenor.xperiaweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.WeatherLocation;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.service.WeatherService;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.LocalTime;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.WeatherServiceResultCallback;
import com.velnenor.xperiaweather.WeatherServiceResultReceiver;
import com.velnenor.xperiaweather.utils.WeatherFetcher;
import com.velnenor.xperiaweather.utils.WeatherFetcherImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides weather data and populates widget remote views.
 *
 */
public class WidgetDataProvider {
    private static final String TAG = WidgetDataProvider.class.getSimpleName();

    /**
     * Singleton instance
     */
    private static WidgetDataProvider sInstance;

    /**
     * Holds the latest WeatherSet for each client id. Entries are added or replaced but never
     * removed here, so hasWeatherData stays true once a client has had valid data.
     */
    private final Map<String, WeatherSet> mWeatherSetMap = new HashMap<>();
    private final WeatherFetcher mWeatherFetcher = new WeatherFetcherImpl();
    private final WidgetRemoteViewUpdater mRemoteViewsUpdater = new WidgetRemoteViewUpdater();

    private WidgetDataProvider() {
    }

    /**
     * Reads the client's settings, repairs them, sets the setup state and saves them before
     * returning. The current location client always gets MY_LOCATION turned on. Any other client
     * with an empty city id gets its own client id as the city id.
     */
    private ClientSettings getClientSettings(
            Context context, String clientId, boolean forceDataRefresh) {
        ClientSettings mSettings = new ClientSettings(clientId);
        mSettings.initSync(context);

        // Update CITY_ID and the use MY_LOCATION property in settings in case they are malformed
        if (!TextUtils.equals(clientId, "current_location_client_id") && TextUtils
                .isEmpty(mSettings.getCityId())) {
            mSettings.setCityId(clientId);
        }
        if (TextUtils.equals(clientId, "current_location_client_id")
                && !mSettings.isUseMyLocation()) {
            mSettings.setUseMyLocation(true);
        }

        if (forceDataRefresh) {
            // Force data fetch regardless of cached data
            mSettings.setSetupState(1);
        } else {
            // Data fetch depends on timestamps in cached data
            mSettings.setSetupState(2);
        }

        mSettings.save(context);

        return mSettings;
    }

    /**
     * The day difference is taken in the forecast's local time via its GMT offset. A difference of
     * exactly 3 days still shows the forecast, and 4 or more hides it.
     */
    private int getForecastViewVisibility(WeatherSet weatherSet) {
        long lastUpdate = weatherSet.getLastUpdateSuccess();
        long now = System.currentTimeMillis();
        int gmtOffset = weatherSet.getGmtOffset();

        int dayDiff = LocalTime.getDayDiff(lastUpdate, now, gmtOffset);

        // Hide the forecast when the last successful update is more than 3 days old
        return (dayDiff > 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * @return {@link WidgetDataProvider} singleton instance
     */
    public static synchronized WidgetDataProvider getInstance() {
        // Return existing instance or create new one
        if (sInstance != null) {
            return sInstance;
        } else {
            // Call the constructor of this class
            sInstance = new WidgetDataProvider();
            return sInstance;
        }
    }

    /**
     * Counts how many element heights from visual_elements_height fit cumulatively within the
     * widget height. Portrait uses the max height and landscape the min height. For example,
     * heights {40, 30, 30} and a height of 85 give 40 (fits), 70 (fits), then 100 (too tall), so
     * the result is 2.
     */
    private static int getNbrOfVerticalVisibleElements(Context context, Bundle widgetSizeOptions,
            boolean portraitOrientation) {
        int heightPx;
        if (portraitOrientation) {
            heightPx = widgetSizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        } else {
            heightPx = widgetSizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }

        int i = 0;
        int heightCount = 0;
        int[] heightValues = context.getResources().getIntArray(R.array.visual_elements_height);

        // Show all elements if getAppWidgetOptions method doesn't work
        if (heightPx == 0 && Build.VERSION.SDK_INT <= 22) {
            heightCount = heightValues.length;
        } else {
            for (int height : heightValues) {
                i += height;
                if (i > heightPx) {
                    break;
                }
                heightCount++;
            }
        }

        return heightCount;
    }

    /**
     * Each call builds a new receiver on a new Handler, so results are delivered on the calling
     * thread's Looper.
     */
    private void getWeatherData(Context context, String clientId, boolean forceDataRefresh) {
        ClientSettings settings = getClientSettings(context, clientId, forceDataRefresh);
        WeatherServiceResultReceiver resultReceiver = new WeatherServiceResultReceiver(
                new Handler(), new WeatherResultCallback(context));
        mWeatherFetcher.getWeather(context, resultReceiver,
                settings, true, true);
    }

    private boolean isWidgetSizeValid(Bundle widgetSizeOptions) {
        int minWidth = widgetSizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = widgetSizeOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

        // Both widths must be positive. Otherwise the empty layout keeps its defaults, with no
        // scaled background or icon.
        return (minWidth > 0 && maxWidth > 0);
    }

    private void populateEmptyRemoteViews(Context context, RemoteViews rv, Bundle widgetSizeOptions,
            int nbrOfVerticalSizeCells, boolean portraitOrientation) {

        if (isWidgetSizeValid(widgetSizeOptions)) {
            // Use the default 2x4 background, scaled to the current widget size.
            WidgetUtils.setScaledBackground(context, rv, R.drawable.day_clearsky_2x4,
                    nbrOfVerticalSizeCells, widgetSizeOptions, portraitOrientation);

            WidgetUtils.setImageView(context, rv, R.id.widget_empty_icon, R.drawable.sunny);
        }
    }

    private void populateRemoteViews(Context context, RemoteViews rv, String clientId,
            Bundle widgetSizeOptions, int[] sizeCells, boolean portraitOrientation,
            int progressBarVisibility) {
        final WeatherSet weatherSet = mWeatherSetMap.get(clientId);

        // Without data for this client the progress bar is shown whatever progressBarVisibility
        // says, and the forecast days are hidden.
        if (weatherSet == null) {
            // Widget is visible but there is no data => show progress bar
            rv.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
            // sizeCells[0] is the vertical cell count, so sizeCells must hold at least one entry.
            WidgetUtils.setScaledBackground(context, rv, R.drawable.day_clearsky_2x4,
                    sizeCells[0],
                    widgetSizeOptions, portraitOrientation);
            toggleForecastViewVisibility(rv, View.GONE);
        } else {

            // Widget is visible and there is data => update data
            rv.setViewVisibility(R.id.widget_progress_bar, progressBarVisibility);

            final int nbrOfVerticalVisibleElements =
                    getNbrOfVerticalVisibleElements(context, widgetSizeOptions,
                            portraitOrientation);

            final int forecastViewVisibility = getForecastViewVisibility(weatherSet);

            // Each element that fits reveals one more row. The extended forecast link appears from
            // 5 elements and the three forecast days only from 6. Both still follow the staleness
            // rule, and 0 is treated the same as 1.
            switch (nbrOfVerticalVisibleElements) {

                case 0:
                case 1:
                    rv.setViewVisibility(R.id.widget_city_time, View.GONE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.GONE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.GONE);
                    rv.setViewVisibility(R.id.widget_day, View.GONE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.GONE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, View.GONE);
                    toggleForecastViewVisibility(rv, View.GONE);
                    break;
                case 2:
                    rv.setViewVisibility(R.id.widget_city_time, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.GONE);
                    rv.setViewVisibility(R.id.widget_day, View.GONE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.GONE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, View.GONE);
                    toggleForecastViewVisibility(rv, View.GONE);
                    break;
                case 3:
                    rv.setViewVisibility(R.id.widget_city_time, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_day, View.GONE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.GONE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, View.GONE);
                    toggleForecastViewVisibility(rv, View.GONE);
                    break;
                case 4:
                    rv.setViewVisibility(R.id.widget_city_time, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_day, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, View.GONE);
                    toggleForecastViewVisibility(rv, View.GONE);
                    break;
                case 5:
                    rv.setViewVisibility(R.id.widget_city_time, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_day, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, forecastViewVisibility);
                    toggleForecastViewVisibility(rv, View.GONE);
                    break;
                default:
                    rv.setViewVisibility(R.id.widget_city_time, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_am_pm, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_realfeel, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_day, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_weather_condition, View.VISIBLE);
                    rv.setViewVisibility(R.id.widget_extended_forecast_link, forecastViewVisibility);
                    toggleForecastViewVisibility(rv, forecastViewVisibility);
                    break;
            }

            // The updater runs after the visibilities are set and receives the full sizeCells
            // array.
            mRemoteViewsUpdater
                    .updateAppWidgetViews(context, rv, weatherSet,
                            sizeCells, widgetSizeOptions, portraitOrientation);
        }
    }

    private void toggleForecastViewVisibility(RemoteViews rv, int visibility) {
        rv.setViewVisibility(R.id.widget_forecast_day1, visibility);
        rv.setViewVisibility(R.id.widget_forecast_day2, visibility);
        rv.setViewVisibility(R.id.widget_forecast_day3, visibility);
    }

    /**
     * Returns the {@link RemoteViews} for the widget with the given client ID, populated
     * with the available weather data or the progress state.
     *
     * @param context the Context object
     * @param clientId the widget client ID
     * @param widgetSizeOptions the widget sizing options
     * @param sizeCells the widget size in number of cells
     * @param portraitOrientation true if the requested orientation is portrait, otherwise
     *        false
     * @param progressBarVisibility the progress bar visibility state, if found in the widget.
     * @return the populated {@link RemoteViews} object
     */
    public RemoteViews createRemoteViews(Context context, String clientId,
            Bundle widgetSizeOptions, int[] sizeCells, boolean portraitOrientation,
            int progressBarVisibility) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        // Settings are read again on every call. The city name is set only when it is non-empty,
        // otherwise the layout's default text remains.
        ClientSettings settings = new ClientSettings(clientId);
        settings.initSync(context);

        // Set the city name
        if (!TextUtils.isEmpty(settings.getCityName())) {
            rv.setTextViewText(R.id.widget_city_name, settings.getCityName());
        }

        populateRemoteViews(context, rv, clientId, widgetSizeOptions, sizeCells, portraitOrientation,
                progressBarVisibility);

        return rv;
    }

    /**
     * Initiates sending a request to WeatherService to load next predefined weather state data.
     *
     * @param context the Context object
     * @param clientId the widget client ID
     */
    public void getDebugWeatherStateData(Context context, String clientId) {
        // Unlike getClientSettings, these settings are sent as stored, with no repair and no
        // change to the setup state.
        ClientSettings settings = new ClientSettings(clientId);
        settings.initSync(context);

        WeatherServiceResultReceiver resultReceiver = new WeatherServiceResultReceiver(
                new Handler(), new WeatherResultCallback(context));
        Intent serviceIntent = new Intent(context, WeatherService.class);
        serviceIntent.setAction("com.velnenor.weatherservice.action.ACTION_NEXT_DEBUG_CONDITION");
        serviceIntent.putExtra("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER",
                resultReceiver);
        serviceIntent.putExtra("com.velnenor.weatherservice.extra.EXTRA_SETTINGS", settings);
        context.startService(serviceIntent);
    }

    /**
     * Returns the {@link RemoteViews} corresponding to the empty widget.
     *
     * @param context the Context object
     * @param widgetSizeOptions the widget sizing options
     * @param nbrOfVerticalSizeCells the widget height in number of cells
     * @param portraitOrientation true if the requested orientation is portrait, otherwise
     *        false
     * @return the {@link RemoteViews} object corresponding to the empty widget.
     */
    public RemoteViews getEmptyRemoteViews(Context context, Bundle widgetSizeOptions,
            int nbrOfVerticalSizeCells, boolean portraitOrientation) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget_empty);

        populateEmptyRemoteViews(context, rv, widgetSizeOptions, nbrOfVerticalSizeCells,
                portraitOrientation);

        return rv;
    }

    /**
     * @param clientId the widget client ID
     * @return true if the widget associated with the given client ID has valid weather data.
     */
    public boolean hasWeatherData(String clientId) {
        return mWeatherSetMap.containsKey(clientId);
    }

    /**
     * Fetches weather data.
     *
     * @param context the Context object
     * @param clientId the widget client ID
     * @param forceDataRefresh if true, the weather is fetched regardless of cached data
     */
    public void refreshWeatherData(Context context, String clientId, boolean forceDataRefresh) {
        getWeatherData(context, clientId, forceDataRefresh);
    }

    /**
     * Fetches weather data cached into database.
     *
     * @param context the Context object
     * @param clientId the widget client ID
     */
    public void updateWithCachedWeather(Context context, String clientId) {
        // This also repairs the settings and saves setup state 2 before the cache is queried.
        final ClientSettings settings = getClientSettings(context, clientId, false);
        final WeatherServiceResultReceiver resultReceiver = new WeatherServiceResultReceiver(
                new Handler(), new WeatherResultCallback(context));
        // try to load cached data first
        mWeatherFetcher.getCachedWeather(context, resultReceiver, settings);
    }

    /**
     * Results from every request land in the singleton's shared map, keyed by the client id
     * carried in the WeatherSet.
     */
    private class WeatherResultCallback implements WeatherServiceResultCallback {

        private final Context mContext;

        public WeatherResultCallback(Context context) {
            super();
            mContext = context;
        }

        /**
         * setupState is always reset to 2 after valid data, so later fetches depend on cached
         * timestamps even after a forced refresh. The current location client keeps its resolved
         * city only when the data changed and both id and name are non-empty.
         */
        private void saveSetupState(WeatherSet weatherSet, boolean dataChanged) {
            final SharedPreferences.Editor editor = ServiceUtils.getSettingsSharedPreference(
                    mContext, weatherSet.getClientId()).edit();
            editor.putInt("setupState", 2);

            // Save city for later use
            if (dataChanged
                    && weatherSet.getClientId().equals("current_location_client_id")) {
                WeatherLocation weatherLocation = weatherSet.getLocation();
                if (weatherLocation != null && !TextUtils.isEmpty(weatherLocation.getCity())
                        && !TextUtils.isEmpty(weatherLocation.getId())) {
                    editor.putString("cityId",
                            weatherSet.getLocation().getId());
                    editor.putString("city",
                            weatherSet.getLocation().getCity());
                }
            }

            editor.apply();
        }

        private void updateWeatherData(WeatherSet weatherSet, boolean dataChanged,
                boolean dataUpdateInProgress) {

            // Update data to local storage
            if (dataChanged || weatherSet.isCached()) {
                mWeatherSetMap.put(weatherSet.getClientId(), weatherSet);

                // Inform all widgets of new weather data
                Intent intent = new Intent("WidgetDataProvider.DataAvailable",
                        null, mContext, WidgetProvider.class);
                // The broadcast carries the client id and the in-progress flag, so widgets can
                // filter on the id and keep the progress bar in step.
                intent.putExtra("WidgetDataProvider.DataAvailableClientIdExtra", weatherSet
                        .getClientId());
                intent.putExtra("WidgetDataProvider.ProgressStateChangeExtra",
                        dataUpdateInProgress);
                mContext.sendBroadcast(intent);
            }
        }

        @Override
        public void dataReceived(WeatherSet weatherSet, boolean resultNoConnection, int resultId,
                boolean inProgress, int resultError) {

            // Invalid or null data returns before any save or broadcast. The progress state then
            // changes only through progressStateChanged.
            if (weatherSet == null || !weatherSet.hasValidData()) {
                // No valid forecast data => nothing to do
                return;
            }

            // Change is detected only by the last successful update time. A set with the same
            // timestamp but different content counts as unchanged.
            final WeatherSet cachedSet = mWeatherSetMap.get(weatherSet.getClientId());
            boolean dataChanged;
            if (cachedSet == null || cachedSet.getLastUpdateSuccess()
                    != weatherSet.getLastUpdateSuccess()) {
                // Save new or changed weather data
                dataChanged = true;
            } else { // Received the same set we already have => don't save, but update UI
                dataChanged = false;
            }

            // The map is updated and the broadcast is sent before the setup state is written.
            updateWeatherData(weatherSet, dataChanged, inProgress);
            saveSetupState(weatherSet, dataChanged);
        }

        @Override
        public void progressStateChanged(String clientId, boolean dataFetchInProgress,
                int resultError) {
            // This uses the same client id extra as the data broadcast and differs only by action.
            Intent intent = new Intent("WidgetDataProvider.ProgressStateChange",
                    null, mContext, WidgetProvider.class);
            intent.putExtra("WidgetDataProvider.DataAvailableClientIdExtra", clientId);
            intent.putExtra("WidgetDataProvider.ProgressStateChangeExtra",
                    dataFetchInProgress);
            mContext.sendBroadcast(intent);
        }

    }
}
