/*
 * Keeps one client's weather forecast: it fetches the forecast through a weather broker on a
 * single background executor, saves it to that client's forecast shared preferences, and serves it
 * back as a cached set whose days move forward as local dates pass. updateWeatherSync drives
 * runWeatherUpdate, which resolves a location, fetches with retries, stores the result and records
 * a success or failure state. isUpdateNeeded and isUpdateAllowed tell callers when to start an
 * update, based on the last success, the last attempt, that state and the timestamp that
 * updatePosition gives the location. loadCachedWeather rebuilds the set from preferences, and
 * createCachedWeather fits it to the current time. mWeatherSet is the shared set that each
 * successful update replaces.
 */
package com.velnenor.weatherservice.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.LocalTime;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.TemperatureUnit;
import com.velnenor.xperiaweather.NotificationSender;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The WeatherForecast uses the WeatherBroker class to retrieve weather data.
 */
public class WeatherForecast {

    private static final String TAG = "WeatherForecast";

    /**
     * Pairs that nextDebugCondition steps through in order, wrapping back to the first pair after
     * the last one.
     */
    private static final int[][] TEST_WEATHER_CONDITIONS = {
            {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1},
            {7, 0}, {7, 1}, {8, 0}, {8, 1}, {11, 0}, {11, 1},
            {12, 0}, {12, 1}, {13, 1}, {14, 1}, {15, 0}, {15, 1},
            {16, 1}, {17, 1}, {18, 0}, {18, 1}, {19, 0}, {19, 1},
            {20, 1}, {21, 1}, {22, 0}, {22, 1}, {23, 1}, {24, 0},
            {24, 1}, {25, 0}, {25, 1}, {26, 0}, {26, 1}, {29, 0},
            {29, 1}, {30, 0}, {30, 1}, {31, 0}, {31, 1}, {32, 0},
            {32, 1}, {33, 0}, {34, 0}, {35, 0}, {36, 0}, {37, 0},
            {38, 0}, {39, 0}, {40, 0}, {41, 0}, {42, 0}, {43, 0},
            {44, 0}
    };

    private static final String[] TEST_WEATHER_LABELS = {
            "Sunny",
            "Hazy sunshine",
            "Mostly sunny",
            "Partly sunny",
            "Sunny with showers",
            "Mostly cloudy",
            "Cloudy",
            "Fog",
            "Showers",
            "Rain",
            "Thunderstorms",
            "Windy",
            "Moon",
            "Hazy night",
            "Partly cloudy night",
            "Mostly cloudy night",
            "Snow with rain",
            "Flurries",
            "Snow",
            "Ice"
    };

    private static final long DEBUG_UPDATE_FREQUENCY = TimeUnit.SECONDS.toMillis(20);
    /**
     * An attempt within this window of the previous one makes isUpdateAllowed return false.
     */
    private static final long MIN_TIME_BETWEEN_UPDATES_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Used as the refresh interval while the last update failed (state 1), so a failed fetch is
     * retried after a minute instead of after half an hour.
     */
    private static final long UPDATE_FREQUENCY_ON_ERROR_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Normal refresh interval after a successful update; for example, a success at 12:00 makes
     * isUpdateNeeded return true only after 12:30.
     */
    private static final long UPDATE_FREQUENCY_MS = TimeUnit.MINUTES.toMillis(30);

    private final ExecutorService mLoadingExecutorService;
    private final Object mLock = new Object();

    private final Context mContext;
    private final String mClientId;
    private AbstractWeatherBroker mWeatherBroker = null;
    private WeatherSet mWeatherSet;

    /**
     * Times are kept as epoch milliseconds and saved to preferences as strings, which is why the
     * constructor parses them with Long.parseLong.
     */
    private long mLastUpdateAttempt;
    private long mLastUserUpdateRequest;
    private long mLastUpdateLocationSuccess;
    /**
     * Set by setStateSync: 0 after a successful update, 1 after a failed one, and -1 after
     * clear().
     */
    private int mLastState;

    private int mDebugCondition;
    /**
     * Start time of the most recent update; a location whose update time is later than this has
     * moved since that fetch began, which forces a new update.
     */
    private long mUpdateStartedTime;
    /**
     * True only while updateWeatherSync runs. It blocks new updates and keeps createCachedWeather
     * from marking the held set as cached.
     */
    private boolean mIsUpdating;
    /**
     * The held set whose forecast list was last shifted, and the time it was shifted to.
     */
    private WeatherSet mShiftedWeatherSet;
    private long mForecastShiftTime;

    /**
     * Constructor of the WeatherForecast.
     */
    public WeatherForecast(Context context, String clientId) {
        mContext = context;
        mClientId = clientId;
        // A single worker thread means fetches run one at a time, in the order they were
        // submitted.
        mLoadingExecutorService = Executors.newSingleThreadExecutor();
        mWeatherSet = new WeatherSet(mClientId);

        // Without a context there are no preferences, so the counters stay at zero and the set
        // keeps its defaults.
        if (mContext != null) {
            SharedPreferences pref = ServiceUtils.getForecastSharedPreference(mContext, mClientId);
            // The state defaults to -1 and the last-success time to 0 when nothing has been saved
            // yet.
            mWeatherSet.setLastState(pref.getInt("lastState", -1));
            mWeatherSet.setLastUpdateSuccess(Long.parseLong(pref.getString("lastUpdate", "0")));
            mLastUpdateAttempt = Long.parseLong(pref.getString("lastUpdateAttempt", "0"));
            mLastUserUpdateRequest = Long.parseLong(pref.getString("lastUpdateRequest", "0"));
            mLastUpdateLocationSuccess = pref.getLong("lastUpdateLocationSuccess", 0);
        }
    }

    /**
     * Creates a Future for fetching weather data in a background thread.
     *
     * @param location The location to fetch weather data for.
     * @param temperatureUnit The temperature unit the fetched data should be in.
     * @param settings Additional settings.
     * @return A Future object for getting the WeatherSet from a background thread
     */
    private Future<WeatherSet> createUpdateWeatherFuture(final WeatherLocation location,
                                                         final TemperatureUnit temperatureUnit,
                                                         final ClientSettings settings) {
        // Tries the broker up to three times; attempt++ < 3 lets attempts 0, 1 and 2 run and stops
        // as soon as one returns a set, so an alert notification is sent at most once per call.
        Callable<WeatherSet> task = () -> {
            WeatherSet weatherSet = null;
            int attempt = 0;

            while (weatherSet == null && attempt++ < 3) {
                // Checked before each attempt so that cancelling the future stops the retries
                // between broker calls.
                ServiceUtils.checkInterrupt();
                weatherSet = updateWeather(location, temperatureUnit, settings);
                if (weatherSet == null) {
                    continue;
                }
                SharedPreferences pref =
                        ServiceUtils.getSettingsSharedPreference(mContext,
                                weatherSet.getClientId());
                WeatherApplicationSettings appSettings = new WeatherApplicationSettings(mContext);
                // Notifies only when the app shows location-list alerts, this client's severeAlert
                // preference is on, the set has an alert with priority 70 or lower, and the alert
                // text differs from the stored AlertSummary (default " ").
                if (appSettings.showNotificationAlertLocationList()
                        && pref.getBoolean("severeAlert", false) && weatherSet
                        .hasWeatherAlert() && weatherSet.getAlertPriority() <= 70 && !pref.getString(
                        "AlertSummary", " ").equals(weatherSet.getAlertDescription())) {
                    // When following the device location and the saved city differs from the one
                    // just fetched, the old city's alert notification is removed so that only the
                    // current city's alert is shown.
                    if (settings.isUseMyLocation() && settings.getCityId() != null && !settings.getCityId()
                            .equals(location.getId())) {
                        Utils.removeAlertNotification(mContext, settings.getCityId());
                    }
                    NotificationSender notificationSender = new NotificationSender(mContext);
                    String locationId = weatherSet.getLocation().getId();
                    // The location id's hash serves as the notification id, so a new alert for the
                    // same location uses that id again.
                    notificationSender.sendNotification(locationId, locationId.hashCode(),
                            weatherSet.getLocation().getCity(),
                            weatherSet.getAlertDescription(), weatherSet.getAlertUrl());
                }
            }

            return weatherSet;
        };
        return mLoadingExecutorService.submit(task);
    }

    private static int getNbrTestWeatherConditions() {
        return TEST_WEATHER_CONDITIONS.length;
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditor() {
        // Returns an editor that callers must finish with apply().
        SharedPreferences pref = ServiceUtils.getForecastSharedPreference(mContext, mClientId);
        SharedPreferences.Editor editor = pref.edit();

        // Preferences written under any other layout version are wiped and tagged as version 2.
        // Android's editor carries out clear() before the puts when the edit is applied, so the
        // caller's puts survive.
        if (pref.getInt("version", 0) != 2) {
            editor.clear();
            editor.putInt("version", 2);
        }

        return editor;
    }

    /**
     * Rebuilds the location from preferences. It returns null only when no update is pending and
     * no city name is known.
     */
    private WeatherLocation getStoredLocation(ClientSettings settings) {
        WeatherLocation location = null;

        SharedPreferences pref = ServiceUtils.getForecastSharedPreference(mContext, mClientId);

        String city = pref.getString("city", "");
        String cityId = pref.getString("cityId", "");
        String latitude = pref.getString("latitude", "");
        String longitude = pref.getString("longitude", "");
        long updateLocationTime = 0;
        boolean updateLocationNeeded = pref.getBoolean("updateLocationNeeded", true);

        // With no saved city and incomplete saved coordinates, the client settings supply the
        // city, id and coordinates instead.
        if (city.equals("") && (latitude.equals("") || longitude.equals(""))) {
            city = settings.getCityName();
            cityId = settings.getCityId();
            latitude = settings.getLatitude();
            longitude = settings.getLongitude();
        }

        // A pending location update (the default) keeps the coordinates and their timestamp so the
        // next fetch can resolve the place from them. Once storeLocation clears the flag, only the
        // city name and id are used.
        if (updateLocationNeeded) {
            location = new WeatherLocation(city, null, null, cityId);

            updateLocationTime = pref.getLong("updateLocationTime", updateLocationTime);
            // Both coordinates must be present and non-empty; otherwise the location carries only
            // the city and its id.
            if (latitude != null && longitude != null && !latitude.equals("") && !longitude
                    .equals("")) {
                location.setCoordinates(
                        Double.valueOf(latitude), Double.valueOf(longitude), updateLocationTime);
            }
        } else if (!"".equals(city)) {
            location = new WeatherLocation(city, null, null, cityId);
        }

        return location;
    }

    private WeatherSet getStoredWeatherConditions(ClientSettings settings) {
        WeatherSet weatherSet;
        // Starts from a copy of the held set, so fields that are not stored in preferences come
        // from the current set.
        weatherSet = new WeatherSet(mWeatherSet);

        SharedPreferences pref = ServiceUtils.getForecastSharedPreference(mContext, mClientId);
        // Integer.MIN_VALUE marks a missing value. When the float key has never been written, the
        // older int key is read instead, and it too falls back to the marker.
        float windSpeed = pref.getFloat("currentWindSpeed2", (float) Integer.MIN_VALUE);
        if (windSpeed == (float) Integer.MIN_VALUE) {
            // Try to load value from existing shared preference variable
            windSpeed = pref.getInt("currentWindSpeed", Integer.MIN_VALUE);
        }
        // Sunrise, sunset, humidity and UV index default to Integer.MIN_VALUE when absent, while
        // the other numbers default to 0.
        CurrentCondition currentCondition = new CurrentCondition(
                pref.getInt("currentCondition", 0), // WeatherType
                pref.getInt("currentTemperature", 0),
                pref.getInt("currentRealFeel", 0),
                pref.getString("currentWeatherText", ""),
                pref.getBoolean("currentIsDaytime", true),
                windSpeed,
                pref.getInt("currentChanceOfPrecipitation", 0),
                pref.getFloat("precipSummary3Hrs", 0),
                pref.getLong("currentSunrise", (long) Integer.MIN_VALUE),
                pref.getLong("currentSunset", (long) Integer.MIN_VALUE),
                pref.getInt("currentHumidity", Integer.MIN_VALUE),
                pref.getInt("currentUvIndex", Integer.MIN_VALUE),
                pref.getString("currentUvIndexText", "")
        );
        weatherSet.setCurrentCondition(currentCondition);

        // The stored layout holds exactly four forecast days, 0 to 3, which replace whatever days
        // the copy had.
        weatherSet.getForecastConditions().clear();

        ForecastCondition forecastWeather0 = new ForecastCondition(
                pref.getInt("dayZeroCondition", 0),
                pref.getInt("nightZeroCondition", 0),
                pref.getInt("dayZeroMaxTemp", 0),
                pref.getInt("dayZeroMinTemp", 0));
        forecastWeather0.setWeatherText(pref.getString("dayZeroConditionText", ""));
        weatherSet.addForecast(forecastWeather0);

        ForecastCondition forecastWeather1 = new ForecastCondition(
                pref.getInt("dayOneCondition", 0),
                pref.getInt("nightOneCondition", 0),
                pref.getInt("dayOneMaxTemp", 0),
                pref.getInt("dayOneMinTemp", 0));
        forecastWeather1.setWeatherText(pref.getString("dayOneConditionText", ""));
        weatherSet.addForecast(forecastWeather1);

        ForecastCondition forecastWeather2 = new ForecastCondition(
                pref.getInt("dayTwoCondition", 0),
                pref.getInt("nightTwoCondition", 0),
                pref.getInt("dayTwoMaxTemp", 0),
                pref.getInt("dayTwoMinTemp", 0));
        forecastWeather2.setWeatherText(pref.getString("dayTwoConditionText", ""));
        weatherSet.addForecast(forecastWeather2);

        ForecastCondition forecastWeather3 = new ForecastCondition(
                pref.getInt("dayThreeCondition", 0),
                pref.getInt("nightThreeCondition", 0),
                pref.getInt("dayThreeMaxTemp", 0),
                pref.getInt("dayThreeMinTemp", 0));
        forecastWeather3.setWeatherText(pref.getString("dayThreeConditionText", ""));
        weatherSet.addForecast(forecastWeather3);

        weatherSet.setExtendedForecastUrl(pref.getString("forecastUrl", ""));
        weatherSet.setCurrentURL(pref.getString("currentUrl", ""));

        // A missing offset stays Integer.MIN_VALUE, which makes createCachedWeather return null.
        weatherSet.setGmtOffset(pref.getFloat("gmtOffset", (float) Integer.MIN_VALUE));
        weatherSet.setForecastSummary(pref.getString("forecastSummary", ""));
        weatherSet.setForecastSummaryUrl(pref.getString("forecastSummaryUrl", ""));
        weatherSet.setForecastURL(1, pref.getString("forecastUrl1", ""));
        weatherSet.setForecastURL(2, pref.getString("forecastUrl2", ""));
        weatherSet.setForecastURL(3, pref.getString("forecastUrl3", ""));
        weatherSet.setForecastURL(4, pref.getString("forecastUrl4", ""));

        // The location is rebuilt through getStoredLocation, so the pending-update flag decides
        // whether it carries coordinates.
        weatherSet.setLocation(getStoredLocation(settings));

        weatherSet.setTemperatureUnit(pref.getString("temperatureUnit", null));
        weatherSet.setAlertUrl(pref.getString("alertOnClickUrl", ""));

        return weatherSet;
    }

    private long getWeatherUpdateFrequency() {
        // Relies on mLastState having been set by setStateSync.
        return mLastState == 1 ? UPDATE_FREQUENCY_ON_ERROR_MS : UPDATE_FREQUENCY_MS;
    }

    /**
     * Updates the field, the held set and the saved lastState together, so all three agree on the
     * latest outcome.
     */
    private void setStateSync(int state) {
        mLastState = state;
        mWeatherSet.setLastState(state);
        SharedPreferences.Editor editor =
                ServiceUtils.getForecastSharedPreference(mContext, mClientId).edit();
        editor.putInt("lastState", state);
        editor.apply();
    }

    /**
     * Saves the resolved city only if the update started after the location's last coordinate
     * change. For example, with a position recorded at t=100 and an update started at t=200 the
     * city is saved, but a position recorded at t=250 during that update is not overwritten and
     * its update flag stays set.
     */
    private void storeLocation(WeatherLocation location, long updateStartedTime) {
        if (updateStartedTime > location.getUpdateLocationTime()) {
            mLastUpdateLocationSuccess = System.currentTimeMillis();
            SharedPreferences.Editor editor = getPreferenceEditor();
            editor.putString("city", location.getCity());
            editor.putString("cityId", location.getId());
            // Clearing the flag makes getStoredLocation return a city-only location from now on,
            // until updatePosition sets it again.
            editor.putBoolean("updateLocationNeeded", false);
            editor.putLong("lastUpdateLocationSuccess", mLastUpdateLocationSuccess);
            editor.apply();
        }
    }

    /**
     * Writes the keys that getStoredWeatherConditions reads back, so a key renamed in one method
     * must be renamed in the other.
     */
    private void storeWeatherConditions(WeatherSet weatherSet) {
        SharedPreferences.Editor editor = getPreferenceEditor();
        CurrentCondition currentCondition = weatherSet.getCurrentCondition();
        editor.putInt("currentCondition", currentCondition.getWeatherType());
        editor.putInt("currentTemperature", currentCondition.getTemperature());
        editor.putInt("currentRealFeel", currentCondition.getRealFeel());
        editor.putString("currentWeatherText", currentCondition.getWeatherText());
        editor.putBoolean("currentIsDaytime", currentCondition.getIsDaytime());
        // Wind speed is written under the float key; the older int key is only read as a fallback.
        editor.putFloat("currentWindSpeed2", currentCondition.getWindSpeed());
        editor.putInt("currentChanceOfPrecipitation",
                currentCondition.getChanceOfPrecipitation());
        editor.putFloat("precipSummary3Hrs",
                currentCondition.getPrecipitationSummary3Hrs());
        editor.putLong("currentSunrise", currentCondition.getSunrise());
        editor.putLong("currentSunset", currentCondition.getSunset());
        editor.putInt("currentHumidity", currentCondition.getHumidity());
        editor.putInt("currentUvIndex", currentCondition.getUvIndex());
        editor.putString("currentUvIndexText", currentCondition.getUvIndexText());
        editor.putFloat("gmtOffset", weatherSet.getGmtOffset());
        editor.putString("forecastSummary", weatherSet.getForecastSummary());
        editor.putString("forecastSummaryUrl", weatherSet.getForecastSummaryUrl());

        // Day zero's day type comes from its forecast condition, while days one to three use
        // getCondition.
        editor.putInt("dayZeroCondition", weatherSet.getForecastCondition(0).getDayWeatherType());
        editor.putString("dayZeroConditionText", weatherSet.getConditionText(0));
        editor.putInt("dayZeroMaxTemp", weatherSet.getMaxTemperature(0));
        editor.putInt("dayZeroMinTemp", weatherSet.getMinTemperature(0));
        editor.putInt("nightZeroCondition", weatherSet.getForecastCondition(0).getNightWeatherType());

        editor.putInt("dayOneCondition", weatherSet.getCondition(1));
        editor.putString("dayOneConditionText", weatherSet.getConditionText(1));
        editor.putInt("dayOneMaxTemp", weatherSet.getMaxTemperature(1));
        editor.putInt("dayOneMinTemp", weatherSet.getMinTemperature(1));
        editor.putInt("nightOneCondition", weatherSet.getForecastCondition(1).getNightWeatherType());

        editor.putInt("dayTwoCondition", weatherSet.getCondition(2));
        editor.putString("dayTwoConditionText", weatherSet.getConditionText(2));
        editor.putInt("dayTwoMaxTemp", weatherSet.getMaxTemperature(2));
        editor.putInt("dayTwoMinTemp", weatherSet.getMinTemperature(2));
        editor.putInt("nightTwoCondition", weatherSet.getForecastCondition(2).getNightWeatherType());

        editor.putInt("dayThreeCondition", weatherSet.getCondition(3));
        editor.putString("dayThreeConditionText", weatherSet.getConditionText(3));
        editor.putInt("dayThreeMaxTemp", weatherSet.getMaxTemperature(3));
        editor.putInt("dayThreeMinTemp", weatherSet.getMinTemperature(3));
        editor.putInt("nightThreeCondition",
                weatherSet.getForecastCondition(3).getNightWeatherType());

        editor.putString("forecastUrl", weatherSet.getExtendedForecastUrl());
        editor.putString("currentUrl", weatherSet.getCurrentUrl());
        editor.putString("forecastUrl1", weatherSet.getForecastUrl(1));
        editor.putString("forecastUrl2", weatherSet.getForecastUrl(2));
        editor.putString("forecastUrl3", weatherSet.getForecastUrl(3));
        editor.putString("forecastUrl4", weatherSet.getForecastUrl(4));

        editor.putString("temperatureUnit", weatherSet.getTemperatureUnit());
        editor.putString("alertOnClickUrl", weatherSet.getAlertUrl());
        editor.apply();
    }

    /**
     * Update the current condition with the first condition or fake it if current time is past 11
     * AM and no conditions.
     *
     * @param currentTimeInMillis Time right now.
     * @param firstCondition the first forecast condition.
     */
    private void updateCurrentCondition(long currentTimeInMillis, ForecastCondition firstCondition) {
        // Returns without change for a negative time, in step with the other time helpers.
        if (currentTimeInMillis < 0) {
            return;
        }

        ArrayList<ForecastCondition> mConditions = mWeatherSet.getForecastConditions();
        // The first entry is today's forecast once createCachedWeather has shifted the list.
        ForecastCondition todayCondition = mConditions.get(0);
        int highTemp = todayCondition.getHighTemperature();
        int lowTemp = todayCondition.getLowTemperature();
        int nightWeather = todayCondition.getNightWeatherType();
        int weatherType = nightWeather;
        float gmtOffsetInHours = mWeatherSet.getGmtOffset();

        // When the list was just shifted, the dropped day's low and night type seed the estimate.
        // Without a shift, nothing is filled in before 11:00 local time, so a morning read keeps
        // the stored current condition.
        if (firstCondition != null) {
            lowTemp = firstCondition.getLowTemperature();
            weatherType = firstCondition.getNightWeatherType();
        } else if (LocalTime.getHourOfDay(currentTimeInMillis, gmtOffsetInHours) < 11){
            // Don't fake current condition in the morning.
            return;
        }

        // Passing both lows means the evening estimate uses today's low, while the morning and
        // night estimates use the dropped day's low when there is one.
        int temp = guestimateCurrentTemp(currentTimeInMillis, lowTemp, highTemp,
                todayCondition.getLowTemperature());

        boolean isDaytime = !isNighttime(currentTimeInMillis);
        if (isDaytime) {
            weatherType = mConditions.get(0).getDayWeatherType();
        } else {
            // Between 21:00 and 23:59 today's night type is used. From midnight to 05:59 the night
            // type set above stays, which is the dropped day's when there was a shift.
            int hour = LocalTime.getHourOfDay(currentTimeInMillis, gmtOffsetInHours);
            if (hour > 20 && hour <= 23) {
                weatherType = nightWeather;
            }
        }

        // The estimated condition has no feels-like value (Integer.MIN_VALUE), no text and zeroed
        // extras.
        CurrentCondition currentCondition =
                new CurrentCondition(weatherType, temp, Integer.MIN_VALUE,
                        "", isDaytime, 0, 0, 0f, 0, 0, 0, 0, null);
        mWeatherSet.setCurrentCondition(currentCondition);
    }

    private WeatherSet updateWeather(WeatherLocation location, TemperatureUnit temperatureUnit,
                                     ClientSettings settings) {
        AbstractWeatherBroker broker = mWeatherBroker != null ? mWeatherBroker :
                new WeatherBroker(mContext);
        broker.setTemperatureUnit(temperatureUnit);

        WeatherSet weatherSet = null;
        try {
            // A coordinate at or below -Double.MAX_VALUE means the location has no coordinates, so
            // the broker resolves it from its id instead of from latitude and longitude.
            if (location.getLatitude() <= -Double.MAX_VALUE ||
                    location.getLongitude() <= -Double.MAX_VALUE) {
                broker.updateLocationFromId(mContext.getResources(), location);
            } else {
                broker.updateLocationFromCoordinates(mContext.getResources(), location);
            }

            // When neither lookup gives the location an id, no weather is requested and the result
            // is null.
            if (location.getId() != null) {
                weatherSet = broker.getWeatherData(
                        mContext.getResources(), location.getId(), mClientId);
                weatherSet.setLocation(location);
            }
        } catch (Exception e) {
            // A failed lookup leaves no usable weather set.
        }

        // A set is accepted only if it has a forecast for day one; a result without it counts as a
        // failure, just like an exception.
        return weatherSet != null && weatherSet.getForecastCondition(1) != null ?
                new WeatherSet(weatherSet) : null;
    }

    /**
     * Remove all stored information
     */
    public void clear() {
        // Drops the held set and the attempt time, and blanks the saved location, so the next
        // update has to find a location again.
        mWeatherSet = new WeatherSet(mClientId);

        mLastUpdateAttempt = 0;
        mLastState = -1;

        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putString("city", "");
        editor.putString("cityId", "");
        editor.putString("latitude", "");
        editor.putString("longitude", "");
        editor.putLong("updateLocationTime", 0);
        editor.apply();
    }

    /**
     * Uses the last successful update time held by the current set.
     */
    public WeatherSet createCachedWeather() {
        return createCachedWeather(mWeatherSet.getLastUpdateSuccess());
    }

    /**
     * Returns the held set adjusted to now, or null when the clock is earlier than the last
     * update, either time is negative, or the GMT offset is unknown.
     */
    protected WeatherSet createCachedWeather(long lastUpdateTime) {
        long currentTime = System.currentTimeMillis();
        float gmtOffsetInHours = mWeatherSet.getGmtOffset();

        if (currentTime < lastUpdateTime
                || currentTime < 0
                || lastUpdateTime < 0
                || gmtOffsetInHours == (float) Integer.MIN_VALUE) {
            return null;
        }

        ForecastCondition firstForecastCondition = null;
        long shiftBaseTime = lastUpdateTime;
        // When this same set has already been shifted, counting starts from the shift time, so
        // calling again on the same day does not shift the list a second time.
        if (mShiftedWeatherSet == mWeatherSet && mForecastShiftTime > shiftBaseTime) {
            shiftBaseTime = mForecastShiftTime;
        }
        if (!LocalTime.isSameDate(shiftBaseTime, currentTime, gmtOffsetInHours)) {
            // For example, with the last update on Monday at 22:00 and now Wednesday at 09:00, the
            // day difference is 2: Monday is dropped, Tuesday becomes firstForecastCondition, and
            // the list becomes Wednesday, Thursday and two empty days. A difference above 3 shifts
            // nothing.
            int dayDiff = LocalTime.getDayDiff(shiftBaseTime, currentTime, gmtOffsetInHours);
            ForecastCondition emptyForecastCondition = new ForecastCondition();
            ArrayList<ForecastCondition> forecastConditions = mWeatherSet.getForecastConditions();

            if (dayDiff == 3) {
                forecastConditions.remove(0);
                forecastConditions.remove(0);
                firstForecastCondition = forecastConditions.remove(0);
                forecastConditions.add(emptyForecastCondition);
                forecastConditions.add(emptyForecastCondition);
                forecastConditions.add(emptyForecastCondition);
            } else if (dayDiff == 2) {
                forecastConditions.remove(0);
                firstForecastCondition = forecastConditions.remove(0);
                forecastConditions.add(emptyForecastCondition);
                forecastConditions.add(emptyForecastCondition);
            } else if (dayDiff == 1) {
                firstForecastCondition = forecastConditions.remove(0);
                forecastConditions.add(emptyForecastCondition);
            }
            // The shift is recorded only when days actually moved.
            if (firstForecastCondition != null) {
                mShiftedWeatherSet = mWeatherSet;
                mForecastShiftTime = currentTime;
            }
        }

        updateCurrentCondition(currentTime, firstForecastCondition);
        // While an update is running the set is not marked as cached, since a fresh result is
        // about to replace it.
        if (!mIsUpdating) {
            mWeatherSet.setIsCached();
        }
        return mWeatherSet;
    }

    public WeatherSet getWeatherSet() {
        return mWeatherSet;
    }

    /**
     * Guestimate what the current temperature should be based on the time of day vs the min/max
     * temperatures for the day.
     */
    protected int guestimateCurrentTemp(long currentTimeInMillis, int dayMinTemp, int dayMaxTemp,
                                        int todayLowTemperature) {
        if (currentTimeInMillis < 0) {
            return 0;
        }

        int temp = dayMinTemp;
        int hour = LocalTime.getHourOfDay(currentTimeInMillis, mWeatherSet.getGmtOffset());
        if (hour < 6) {
            temp = dayMinTemp;  // night temp should be the given minimum temperature
        } else if (hour < 11) {
            // morning temp should be the average of the min and max
            temp = (dayMaxTemp + dayMinTemp) / 2;
        } else if (hour < 17) {
            temp = dayMaxTemp;  // afternoon temp should be the max temperature for today
        } else if (hour < 21) {
            temp = (dayMaxTemp + todayLowTemperature) / 2;
        } else {
            // evening temp should be the low temperature for today
            temp = todayLowTemperature;
        }

        return temp;
    }

    /**
     * Night covers local hours 21 to 23 and 0 to 5 in the set's GMT offset; a negative time counts
     * as day.
     */
    protected boolean isNighttime(long currentTimeInMillis) {
        if (currentTimeInMillis < 0) {
            return false;
        }
        int hour = LocalTime.getHourOfDay(currentTimeInMillis, mWeatherSet.getGmtOffset());
        return hour >= 21 || hour <= 5;
    }

    /**
     * A location changed since the last update started always allows an update. Otherwise an
     * update is refused while one runs or within one minute after the last attempt; for example,
     * an attempt at 10:00:00 blocks until 10:01:00. A clock earlier than the attempt time allows
     * the update.
     */
    public boolean isUpdateAllowed() {
        boolean isUpdateNotAllowed;
        long currentTime = System.currentTimeMillis();

        if (mWeatherSet.getLocation() != null &&
                mUpdateStartedTime < mWeatherSet.getLocation().getUpdateLocationTime()) {
            return true;
        }

        isUpdateNotAllowed = currentTime >= mLastUpdateAttempt &&
            currentTime <= mLastUpdateAttempt + MIN_TIME_BETWEEN_UPDATES_MS;

        return !isUpdateNotAllowed && !mIsUpdating;
    }

    /**
     * Check if it is time to fetch update the weather.
     * <ul>
     * <li>Always update if the location changed after the last update started.
     * <li>Update if the temperature unit is unknown or different from current.
     * <li>Update if last update is too far in the past.
     * </ul>
     *
     * @return true if weather should be updated, otherwise false.
     */
    public boolean isUpdateNeeded() {
        WeatherLocation location = mWeatherSet.getLocation();

        if (location != null && mUpdateStartedTime < mWeatherSet.getLocation().getUpdateLocationTime()) {
            return true;
        }

        String updatedTemperatureUnit = mWeatherSet.getTemperatureUnit();
        // A missing unit, or one that differs from the current setting, forces a fetch so the data
        // matches the units shown.
        if (updatedTemperatureUnit == null ||
                TemperatureUnit.valueOf(updatedTemperatureUnit) !=
                        ServiceUtils.getTemperatureUnit(mContext)) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // Not needed while an update runs or within the refresh interval after the last success. A
        // clock earlier than that success time makes an update needed.
        boolean isUpdateNotNeeded = (currentTime >= mWeatherSet.getLastUpdateSuccess()
                && (currentTime <= mWeatherSet.getLastUpdateSuccess() + getWeatherUpdateFrequency()
                        || mIsUpdating));

        return !isUpdateNotNeeded;
    }

    public boolean isWeatherDataUpToDate() {
        return mWeatherSet.isWeatherDataUpToDate();
    }

    /**
     * Load weather data stored in Shared Preferences.
     *
     * @param settings Additional settings for the weather data.
     */
    public void loadCachedWeather(ClientSettings settings) {
        // A set that has a current condition and is not marked cached holds fresh fetched data, so
        // it is not replaced by stored values.
        if (mWeatherSet.getCurrentCondition() != null && mWeatherSet.isCached() == false) {
            return;
        }

        mWeatherSet = getStoredWeatherConditions(settings);
    }

    public void nextDebugCondition() {
        // The index is incremented before use and wraps at the table length, so the first call
        // shows the second entry.
        mDebugCondition++;
        if (mDebugCondition >= getNbrTestWeatherConditions()) {
            mDebugCondition = 0;
        }
        // The current condition takes the entry's weather type and day flag (1 = day).
        int[] entry = TEST_WEATHER_CONDITIONS[mDebugCondition];
        // Only the weather type and the day flag change; every other field is copied from the
        // current condition.
        CurrentCondition current = new CurrentCondition(mWeatherSet.getCurrentCondition());
        mWeatherSet.setCurrentCondition(new CurrentCondition(entry[0], current.getTemperature(),
                current.getRealFeel(), current.getWeatherText(), entry[1] == 1,
                current.getWindSpeed(), current.getChanceOfPrecipitation(),
                current.getPrecipitationSummary3Hrs(), current.getSunrise(), current.getSunset(),
                current.getHumidity(), current.getUvIndex(), current.getUvIndexText()));
    }

    public void setRecentlyUsed() {
        // Saved as a string, matching how the constructor reads lastUpdateRequest.
        mLastUserUpdateRequest = System.currentTimeMillis();
        SharedPreferences.Editor editor = getPreferenceEditor();
        editor.putString("lastUpdateRequest", String.valueOf(mLastUserUpdateRequest));
        editor.apply();
    }

    public void setWeatherBroker(AbstractWeatherBroker weatherBroker) {
        // When set, this broker is used instead of a new WeatherBroker for each fetch.
        mWeatherBroker = weatherBroker;
    }

    /**
     * Update the forecast position with the last know location of the 
     * device, to be used by the next update (latitude and longitude).
     */
    public void updatePosition(Location location) {
        // A null location is ignored and nothing is saved.
        if (location != null) {
            long currentTime = System.currentTimeMillis();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // The timestamp set here is later than mUpdateStartedTime, so isUpdateNeeded and
            // isUpdateAllowed both return true until a new update starts.
            if (mWeatherSet.getLocation() == null) {
                mWeatherSet.setLocation(new WeatherLocation(latitude, longitude, currentTime));
            } else {
                mWeatherSet.getLocation().setCoordinates(latitude, longitude, currentTime);
            }

            SharedPreferences.Editor editor = getPreferenceEditor();
            editor.putString("latitude", String.valueOf(latitude));
            editor.putString("longitude", String.valueOf(longitude));
            // Marks the coordinates as pending, so getStoredLocation returns a location that
            // carries them until storeLocation clears the flag.
            editor.putBoolean("updateLocationNeeded", true);
            editor.putLong("updateLocationTime", currentTime);
            editor.apply();
        }
    }

    /**
     * Update the weather synchronously, used on background thread
     *
     * @throws InterruptedException When interrupted
     */
    public void updateWeatherSync(ClientSettings settings) throws InterruptedException {
        // The flag is reset in finally, so an interrupt or exception cannot leave updates blocked.
        mIsUpdating = true;
        try {
            runWeatherUpdate(settings);
        } finally {
            mIsUpdating = false;
        }
    }

    /**
     * Runs on the caller's thread and blocks on the executor's result. If no location can be found
     * it returns without changing the state or the attempt time.
     */
    private void runWeatherUpdate(ClientSettings settings) throws InterruptedException {
        mUpdateStartedTime = System.currentTimeMillis();
        // The start time is kept in a local so storeLocation compares against this update even if
        // the field changes.
        long updateStartedTime = mUpdateStartedTime;

        WeatherLocation location = mWeatherSet.getLocation() == null ?
                getStoredLocation(settings) : mWeatherSet.getLocation();

        if (location != null) {
            TemperatureUnit temperatureUnit = ServiceUtils.getTemperatureUnit(mContext);
            WeatherSet weatherSet = null;
            // A location without the required data skips the fetch and falls through to the
            // failure path.
            if (location.isRequiredLocationDataAvailable()) {
                final Future<WeatherSet> future =
                        createUpdateWeatherFuture(location, temperatureUnit, settings);
                try {
                    weatherSet = future.get();
                } catch (InterruptedException ex) {
                    // Cancelling interrupts the worker, which stops at the next checkInterrupt,
                    // and the interrupt is passed on to the caller.
                    future.cancel(true);
                    throw ex;
                } catch (ExecutionException ex) {
                    // Handled as a failed update below.
                }
            }

            // The same time is used as the attempt time on both paths, and as the success time on
            // success.
            long lastUpdateTime = System.currentTimeMillis();
            if (weatherSet != null) {
                weatherSet.setTemperatureUnit(temperatureUnit.name());
                // The new set replaces the shared one before it is saved, so readers see it at
                // once.
                mWeatherSet = weatherSet;
                storeWeatherConditions(weatherSet);
                // The city is saved only when the client follows the device location.
                if (settings.isUseMyLocation()) {
                    storeLocation(weatherSet.getLocation(), updateStartedTime);
                }

                weatherSet.setLastUpdateSuccess(lastUpdateTime);
                mLastUpdateAttempt = lastUpdateTime;
                SharedPreferences.Editor editor = getPreferenceEditor();
                editor.putString("lastUpdate", String.valueOf(weatherSet.getLastUpdateSuccess()));
                editor.putString("lastUpdateAttempt", String.valueOf(mLastUpdateAttempt));
                editor.apply();

                // A region is filled in only when the settings have none, and the settings are
                // saved only when the returned location names one.
                String cityRegion = settings.getCityRegion();
                if (cityRegion == null || cityRegion.length() == 0) {
                    WeatherLocation returnedLocation = weatherSet.getLocation();
                    if (returnedLocation != null) {
                        String regionFromCurrentLocation = returnedLocation.getState();
                        if (regionFromCurrentLocation != null && regionFromCurrentLocation.length() > 0) {
                            settings.setCityRegion(regionFromCurrentLocation);
                            settings.save(mContext);
                        }
                    }
                }

                // State 0 restores the 30-minute refresh interval.
                setStateSync(0);
            } else {
                // State 1 shortens the refresh interval to one minute. The held set and the
                // last-success time stay unchanged, so cached data is still served.
                setStateSync(1);

                mLastUpdateAttempt = lastUpdateTime;
                SharedPreferences.Editor editor =
                        ServiceUtils.
                                getForecastSharedPreference(mContext, mClientId).edit();
                editor.putString("lastUpdateAttempt", String.valueOf(mLastUpdateAttempt));
                editor.apply();
            }
        }
    }
}
