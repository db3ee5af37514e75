/*
 * Carries out the weather service actions for one client. It replies to get-weather requests from
 * the cached forecast, refreshes the forecast on a background Worker, and reports numeric result
 * codes and weather sets to a ResultReceiver, or sends a broadcast when none is set. A
 * LocationHandler is created on first need and calls back into onLocationChanged, which may start
 * another background update with the new position. mIsUpdating is set when an update is posted,
 * stays set while a location is awaited, and is cleared when the update finishes or aborts.
 */
package com.velnenor.weatherservice.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.velnenor.weatherservice.forecast.AbstractWeatherBroker;
import com.velnenor.weatherservice.forecast.WeatherForecast;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.Worker;

/**
 * The implementation of logic related to the actions in the weather service.
 */
class ForecastHandler implements LocationListener {

    private static final String TAG = "ForecastHandler";

    private final String mClientId;

    private final Context mContext;

    private final WeatherForecast mForecast;

    /**
     * Every background update is posted to this worker, and stop cancels its tasks.
     */
    private final Worker mUpdateWeatherWorker;

    private ClientSettings mClientSettings;

    private AbstractLocationHandler mLocationHandler;

    /**
     * Can be replaced through setReceiver. sendResult and sendWeatherSet skip sending when it is
     * null, and updateWeatherDone broadcasts instead.
     */
    private ResultReceiver mReceiver;

    private boolean mIsUpdating;

    public ForecastHandler(Context context, ResultReceiver receiver, String clientId,
                           ClientSettings clientSettings, WeatherForecast forecast) {
        mContext = context;
        mReceiver = receiver;
        mClientId = clientId;
        mClientSettings = clientSettings;
        mForecast = forecast;
        mUpdateWeatherWorker = Worker.obtain("WeatherService", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Replies first from cache, then looks for a new position, and then starts a background update
     * if online and one is needed. When offline or CTA data is allowed and an update is needed, a
     * set without valid data is reported as missing, and a valid but outdated set is replaced by
     * createCachedWeather.
     */
    private void actionGetWeather(Bundle bundle) {
        mForecast.setRecentlyUsed();
        mForecast.loadCachedWeather(mClientSettings);

        boolean isConnected = isConnected();

        WeatherSet weatherSet = mForecast.getWeatherSet();

        boolean hasWeatherSet = weatherSet.hasData();
        if (!isConnected || ServiceUtils.isCtaDataAllowed(mContext)) {
            if (mForecast.isUpdateNeeded()) {
                if (!weatherSet.hasValidData()) {
                    hasWeatherSet = false;
                } else {
                    if (!mForecast.isWeatherDataUpToDate()) {
                        weatherSet = mForecast.createCachedWeather();
                    }
                }
            }
        }

        if (!hasWeatherSet) {
            // The error code is 3 when online and 1 when offline, and it overwrites any error the
            // caller put in the bundle.
            bundle.putInt("com.velnenor.weatherservice.extra.RESULT_ERROR", isConnected ? 3 : 1);
        }

        bundle.putParcelable("com.velnenor.weatherservice.extra.RESULT_WEATHER_SET", weatherSet);

        // Return setup state cached if weatherSet is cached and we are offline
        if (!isConnected) {
            if (weatherSet != null && weatherSet.isCached()) {
                bundle.putInt("com.velnenor.weatherservice.extra.RESULT_SETUP_STATE", 2);
            }
        }

        mReceiver.send(90, bundle);

        // Positioning runs only after the reply has been sent, so the reply does not wait for a
        // location lookup.
        mForecast.updatePosition(getNewLocationIfNeeded());

        if (isConnected && mForecast.isUpdateNeeded()) {
            // Connectivity is checked again rather than reusing the earlier value.
            updateWeather(isConnected(), null);
        }
    }

    private void actionReconfigured(int reason, boolean isConnected) {
        // Reason 1 forces reconfiguration even when isUpdateAllowed is false;
        // actionDebugReconfigured relies on this. Otherwise, or when offline, it falls back to a
        // cached reply with error 1 already set.
        if (reason == 1 || mForecast.isUpdateAllowed()) {
            if (isConnected) {
                sendResult(89);
                mForecast.clear();
                mForecast.updatePosition(getNewLocationIfNeeded());
                updateWeather(true, null);
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("com.velnenor.weatherservice.extra.RESULT_ERROR", 1);
        actionGetWeather(bundle);
    }

    /**
     * Uses the Google Play services manager when available and the platform manager otherwise.
     * This handler is registered as the listener for delivered locations.
     */
    private void createLocationHandler() {
        boolean useGmsLocationServices = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;

        final WeatherLocationManager weatherLocationManager;

        if (useGmsLocationServices) {
            weatherLocationManager = new GooglePlayServicesLocationManager(mContext);
        } else {
            weatherLocationManager = new AndroidLocationManager(mContext);
        }

        mLocationHandler = new LocationHandler(mContext, mClientId, weatherLocationManager, this);
    }

    private Location getNewLocation() {
        if (mLocationHandler == null) {
            createLocationHandler();
        }

        return mLocationHandler.getNewLocation();
    }

    /**
     * Returns a location only when permission is granted, "use my location" and positioning are
     * on, a fresh fix exists, and the handler judges that it moved far enough; otherwise it
     * returns null. If no fix was fresh, a request is already pending and its result arrives later
     * in onLocationChanged.
     */
    private Location getNewLocationIfNeeded() {
        if (!ServiceUtils.hasLocationPermission(mContext)) {
            return null;
        }

        if (mClientSettings.isUseMyLocation() && ServiceUtils.isPositioningServiceEnabled(mContext)) {
            Location location = getNewLocation();
            if (location != null && mLocationHandler.isWeatherUpdateNeeded(location)) {
                return location;
            }

        } else {
            if (mLocationHandler != null) {
                // stop listening for locations if "Use my location" is off
                mLocationHandler.stop();
                mLocationHandler = null;
            }
        }

        return null;
    }

    private boolean isConnected() {
        return ServiceUtils.isConnected(mContext);
    }

    private void sendResult(int resultCode) {
        sendResult(resultCode, 0);
    }

    /**
     * Does nothing when offline, and no result is sent. Otherwise it sends 88 and posts a task. An
     * InterruptedException during the update marks the task aborted, so onFinish sends 91 instead
     * of a weather set.
     */
    private void updateWeather(boolean isConnected, Location location) {
        if (isConnected) {
            mIsUpdating = true;

            sendResult(88);

            Worker.Task updateWeatherTask = new Worker.Task("ClientServiceTask :" + mClientId) {

                private final Location mLocation = location;

                private WeatherSet mWeatherSet;

                private boolean mAborted;

                @Override
                public void onExecute() {
                    try {
                        if (mLocation != null) {
                            mForecast.updatePosition(mLocation);
                        }

                        mForecast.updateWeatherSync(mClientSettings);
                        mWeatherSet = mForecast.getWeatherSet();
                    } catch (InterruptedException e) {
                        mAborted = true;
                    }
                }

                @Override
                public void onFinish() {
                    if (!mAborted) {
                        updateWeatherDone(mWeatherSet);
                    } else if (mReceiver != null){
                        mIsUpdating = false;
                        sendResult(91);
                    }
                }
            };

            mUpdateWeatherWorker.post(updateWeatherTask, true);
        }
    }

    /**
     * The setup state is chosen in order. It is 4 if a set exists and a location is awaited, and
     * mIsUpdating stays true because onLocationChanged will start another update. It is 2 if the
     * last state is 0, and 3 if there is no set, or if the last state is 1 while the client setup
     * state is 1. Otherwise it stays 0, for example with last state 1 and client state 2, and
     * sendWeatherSet leaves it out of the bundle.
     */
    private void updateWeatherDone(WeatherSet weatherSet) {
        mIsUpdating = false;

        int setupState = 0;
        if (weatherSet != null && isWaitingForLocation()) {
            setupState = 4;
            mIsUpdating = true;
        } else if (weatherSet != null && weatherSet.getLastState() == 0) {
            setupState = 2;
        } else if (weatherSet == null || (weatherSet.getLastState() == 1 &&
                mClientSettings.getSetupState() == 1)) {
            setupState = 3;
        }

        if (mReceiver != null) {
            sendWeatherSet(weatherSet, setupState);
        } else {
            // Without a receiver, the client id is appended to the action, and the broadcast
            // requires the UPDATE_WEATHER permission.
            mContext.sendBroadcast(new Intent("com.velnenor.weatherservice.action.ACTION_RESULT_FILTER" + mClientId)
                    , "com.velnenor.weatherservice.UPDATE_WEATHER");
        }
    }

    public void actionDebugReconfigured() {
        actionReconfigured(1, true);
    }

    public void actionGetWeather() {
        actionGetWeather(new Bundle());
    }

    /**
     * Cache-only reply with no network or location work.
     */
    public void actionLoadCachedWeather() {
        mForecast.loadCachedWeather(mClientSettings);

        WeatherSet weatherSet = mForecast.getWeatherSet();
        if (!mForecast.isWeatherDataUpToDate()) {
            weatherSet = mForecast.createCachedWeather();
        }

        sendWeatherSet(weatherSet, 0);
    }

    /**
     * The receiver gets 88 and the current set at once, and another result when the update ends.
     */
    public void actionNextDebug() {
        getForecast().nextDebugCondition();
        updateWeather(isConnected(), null);
        sendWeatherSet(getForecast().getWeatherSet(), 0);
    }

    public void actionReconfigured(int reason) {
        actionReconfigured(reason, isConnected());
    }

    public void actionUpdateWeather() {
        // An update starts when online and either a location is awaited or the forecast allows it;
        // otherwise 91 is sent at once.
        if (isConnected() && (isWaitingForLocation() || mForecast.isUpdateAllowed())) {
            mForecast.updatePosition(getNewLocationIfNeeded());
            updateWeather(true, null);
        } else {
            sendResult(91);
        }
    }

    public String getClientId() {
        return mClientId;
    }

    public WeatherForecast getForecast() {
        return mForecast;
    }

    public int getSetupState() {
        return mClientSettings.getSetupState();
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    public boolean isWaitingForLocation() {
        if (mLocationHandler != null) {
            return mLocationHandler.isWaitingForLocation();
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {

        // A requested location that does not justify an update ends the wait with 91. Otherwise,
        // with "use my location" on, a background update using this location starts; this also
        // happens without a pending wait.
        if (!mLocationHandler.isWeatherUpdateNeeded(location) && isWaitingForLocation()) {
            mIsUpdating = false;
            sendResult(91);
        } else if (mForecast != null && mClientSettings.isUseMyLocation()) {
            updateWeather(isConnected(), location);
        }
    }

    /**
     * The bundle always carries the client id, and the one-argument overload sends error 0.
     */
    public void sendResult(int resultCode, int errorCode) {
        if (mReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.velnenor.weatherservice.extra.RESULT_CLIENT_ID", mClientId);
            bundle.putInt("com.velnenor.weatherservice.extra.RESULT_ERROR", errorCode);
            mReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Returns false only when there is no receiver. A null set sends 91 and still returns true.
     */
    public boolean sendWeatherSet(WeatherSet weatherSet, int setupState) {
        if (mReceiver != null) {

            if (weatherSet != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.velnenor.weatherservice.extra.RESULT_WEATHER_SET", weatherSet);

                if (setupState != 0) {
                    bundle.putInt("com.velnenor.weatherservice.extra.RESULT_SETUP_STATE", setupState);
                }

                mReceiver.send(90, bundle);
            } else {
                sendResult(91);
            }
        } else {
            return false;
        }
        return true;
    }

    public void setNotWaitingForLocation() {
        if (mLocationHandler != null) {
            mLocationHandler.setNotWaitingForLocation();
        }
    }

    public void setReceiver(ResultReceiver receiver) {
        mReceiver = receiver;
    }

    public void setSettings(ClientSettings clientSettings) {
        mClientSettings = clientSettings;
    }

    public void setWeatherBroker(AbstractWeatherBroker weatherBroker) {
        mForecast.setWeatherBroker(weatherBroker);
    }

    /**
     * Location updates are removed only while permission is still held, but the handler is
     * discarded in either case, so the next location request creates a new one.
     */
    public void stop() {
        mUpdateWeatherWorker.cancelAll();

        if (mLocationHandler != null && ServiceUtils.hasLocationPermission(mContext)) {
            mLocationHandler.stop();
        }
        mLocationHandler = null;
    }
}
