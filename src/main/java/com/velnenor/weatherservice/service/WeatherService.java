/*
 * Runs a started, not bound, service that keeps one ForecastHandler per client id and sends each
 * incoming intent action to the handler for the client named in its settings extra. onStartCommand
 * marks that client active in a private preferences file, then finds or creates its handler
 * through loadClientData, then hands off to handleAction. An intent without a client id instead
 * builds handlers for every client recorded as active. Each start request reschedules a 30-second
 * stop timer on the main looper. When the timer fires, ServiceStopperRunnable reports to busy
 * handlers and then either waits another 30 seconds for a pending location or stops the service.
 */
package com.velnenor.weatherservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.analytics.AnalyticsReceiver;
import com.velnenor.weatherservice.forecast.AbstractWeatherBroker;
import com.velnenor.weatherservice.forecast.WeatherForecast;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.xperiaweather.WeatherApplication;
import com.velnenor.xperiaweather.drawer.DrawerDataManager;
import com.velnenor.xperiaweather.drawer.DrawerDataPersistor;
import com.velnenor.xperiaweather.drawer.WeatherLocationItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The main API of the Weather service. When started, the service checks which clients that has activated
 * weather using the service and starts handling the weather forecast updates for those clients.
 * </p>
 *
 */
public class WeatherService extends Service {

    private static final String TAG = "WeatherService";

    /**
     * Holds one handler per client id, because loadClientData searches before adding and so never
     * adds a client twice. The stop runnable reads this same list through a weak reference.
     */
    private final List<ForecastHandler> mForecastHandlerList = new ArrayList<ForecastHandler>();

    /**
     * Main-looper handler taken from the stop runnable, so cancelling a callback here also cancels
     * the runnable's own re-posts.
     */
    private Handler mHandler;

    /**
     * Runnable executed by the Handler when the service gets the chance to stop itself.
     */
    protected ServiceStopperRunnable mStopSelfRunnable;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private final AnalyticsReceiver mAnalyticsReceiver = new AnalyticsReceiver();

    /**
     * Handles the different actions of the service. Sending it to the appropriate handlers functions for handling
     * each action.
     *
     * @param intent Intent with the action to handle.
     * @param forecast forecast
     * @param startId id for this start request
     */
    private void handleAction(Intent intent, ForecastHandler forecast, int startId) {
            // forecast is null when the intent carried no client id. In that case only the stop
            // and update-all actions do anything, and the per-client actions skip.
            String action = intent.getAction();

        if ("com.velnenor.weatherservice.action.ACTION_STOP".equals(action)) {
            for (ForecastHandler handler : mForecastHandlerList) {
                handler.setReceiver(null);
                handler.stop();
            }
            // stopSelfResult stops the service only if startId is the newest start request. A
            // later pending request keeps the service running, although its handlers have already
            // been stopped.
            stopSelfResult(startId);
        } else if ("com.velnenor.weatherservice.action.ACTION_GET_WEATHER".equals(action)) {
            if (forecast != null) {
                // Setup state 2 fetches weather, and states 1 and 3 go to actionReconfigured with
                // the state passed through. Any other value, such as the default 0 from
                // ClientSettings, does nothing.
                int setupState = forecast.getSetupState();
                if (setupState != 2) {
                    if (setupState == 1
                            || setupState == 3) {
                        forecast.actionReconfigured(setupState);
                    }
                } else {
                    forecast.actionGetWeather();
                }
            }
        } else if ("com.velnenor.weatherservice.action.ACTION_LOAD_CACHED_WEATHER".equals(action)) {
            if (forecast != null) {
                forecast.actionLoadCachedWeather();
            }
        } else if ("com.velnenor.weatherservice.action.UPDATE_WEATHER".equals(action)) {
            if (forecast != null) {
                forecast.actionUpdateWeather();
            }
        } else if ("com.velnenor.weatherservice.action.UPDATE_ALL_CITIES".equals(action)) {
            // Rebuilds the city list from persisted drawer data and refreshes each city with
            // settings read fresh from storage. This works even when the intent names no client.
            DrawerDataPersistor persistor = new DrawerDataPersistor(this);
            DrawerDataManager drawerDataManager = new DrawerDataManager(persistor);

            for (WeatherLocationItem loadItem : drawerDataManager.loadPersistentData()) {
                ClientSettings settings = new ClientSettings(loadItem.getClientId());
                settings.initSync(this);
                // Null means the call came from a widget while that client's handler was already
                // updating or waiting for location, so that city is skipped rather than started
                // twice.
                ForecastHandler updateHandler = loadClientData(settings, intent, settings.getClientId());

                if (updateHandler != null) {
                    updateHandler.actionUpdateWeather();
                }
            }
        } else if ("com.velnenor.weatherservice.action.ACTION_NEXT_DEBUG_CONDITION".equals(action)) {
            if (forecast != null) {
                forecast.actionNextDebug();
            }
        } else if ("com.velnenor.weatherservice.action.ACTION_DEBUG_OFFLINE_WEATHER".equals(action)) {
            // The mock broker is installed whenever a handler exists, even if the setup state is
            // outside 1 to 3 and no reconfiguration follows.
            AbstractWeatherBroker mockBroker = intent.getParcelableExtra(
                    "com.velnenor.weatherservice.extra.WEATHER_BROKER_MOCK");

            if (forecast != null) {
                forecast.setWeatherBroker(mockBroker);
                int setupState = forecast.getSetupState();
                if (setupState == 2
                        || setupState == 1
                        || setupState == 3) {
                    forecast.actionDebugReconfigured();
                }
            }
        }
    }

    /**
     * Either get a previous Forecast with the same clientId or create a new one and add to the list of weather
     * forecasts.
     *
     * @param settings settings
     * @param intent intent
     * @param clientId clientId
     *
     * @return ForecastHandler
     */
    private ForecastHandler loadClientData(ClientSettings settings, Intent intent, String clientId) {
        // The receiver and widget flag come from the same intent for every client id looked up in
        // one request. In a start that covers all active clients, each handler therefore gets the
        // same receiver.
        ResultReceiver receiver = intent.getParcelableExtra("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER");
        //In case this action is coming from a Widget, the field below will be true
        boolean callFromWidget = intent.getBooleanExtra(
                "com.velnenor.weatherservice.extra.EXTRA_UPDATE_WEATHER_CALL_FROM_WIDGET", false);
        // Linear search by client id. A handler's client id is the target of equals, so it must be
        // non-null.
        for (ForecastHandler handler : mForecastHandlerList) {
            if (handler.getClientId().equals(clientId)) {
                if (callFromWidget && (handler.isUpdating() || handler.isWaitingForLocation())) {
                    // If another update for this handler is in progress
                    // we should prevent starting a new update for this same handler
                    return null;
                }
                // A null receiver or null settings keeps the handler's current one rather than
                // clearing it.
                if (receiver != null) {
                    handler.setReceiver(receiver);
                }
                if (settings != null) {
                    handler.setSettings(settings);
                }
                return handler;
            }
        }

        // Only new handlers need settings loaded from storage. Callers pass null settings when the
        // intent named no client.
        if (settings == null) {
            settings = new ClientSettings(clientId);
            settings.initSync(this);
        }
        WeatherForecast weatherForecast = new WeatherForecast(this, clientId);
        ForecastHandler newHandler = new ForecastHandler(this, receiver, clientId, settings, weatherForecast);
        mForecastHandlerList.add(newHandler);
        return newHandler;
    }

    private void registerAnalyticsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.gms.analytics.ANALYTICS_DISPATCH");
        registerReceiver(mAnalyticsReceiver, filter);
    }

    private void unregisterAnalyticsReceiver() {
        unregisterReceiver(mAnalyticsReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        // The runnable holds the base context weakly. It gets the handler list by reference, so it
        // also sees handlers added later.
        mStopSelfRunnable = new ServiceStopperRunnable<ForecastHandler>(getBaseContext(),
                mForecastHandlerList);
        mHandler = mStopSelfRunnable.mRetryHandler;
        registerAnalyticsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (ForecastHandler handler : mForecastHandlerList) {
            handler.stop();
        }

        // Cancels a pending stop, including one re-posted by the runnable, since both use the same
        // Handler.
        mHandler.removeCallbacks(mStopSelfRunnable);
        WeatherApplication.watch(this, this);

        unregisterAnalyticsReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForecastHandler forecastHandler = null;
        if (intent != null) {
           ClientSettings settings = intent.getParcelableExtra("com.velnenor.weatherservice.extra.EXTRA_SETTINGS");

            SharedPreferences activeClients = getBaseContext().getSharedPreferences("WeatherService:ActiveClients",
                    MODE_PRIVATE);
            // Runs for every action except stop. Each key in the active-clients file, such as
            // "abc:isActive", yields client id "abc" and a handler built from stored settings,
            // while forecastHandler stays null.
            if (settings == null || settings.getClientId() == null) {
                if (!"com.velnenor.weatherservice.action.ACTION_STOP".equals(intent.getAction())) {
                    Map<String, ?> allEntries = activeClients.getAll();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                        String key = entry.getKey().replace(":isActive", "");
                        loadClientData(settings, intent, key);
                    }
                }
            } else {
                // Writes only on a client's first activation, and apply persists the change
                // asynchronously.
                if (!activeClients.getBoolean(settings.getClientId() + ":isActive", false)) {
                    SharedPreferences.Editor editor = activeClients.edit();
                    editor.putBoolean(settings.getClientId() + ":isActive", true);
                    editor.apply();
                }

                forecastHandler = loadClientData(settings, intent, settings.getClientId());
            }
            handleAction(intent, forecastHandler, startId);
        }
        // Every start, even one with a null intent, pushes the stop back. The old callback is
        // removed first so only one is pending, and the service stops 30 seconds after the last
        // request unless the runnable defers it.
        mHandler.removeCallbacks(mStopSelfRunnable);
        mHandler.postDelayed(mStopSelfRunnable, 30 * 1000);

        // The system will not recreate the service after killing it, so work resumes only when a
        // new intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Decides when the service may stop. It holds the context and the handler list weakly so a
     * pending post does not keep them reachable.
     */
    static class ServiceStopperRunnable<Forecast extends ForecastHandler> implements Runnable {

        private final WeakReference<Context> mWeakContext;
        private final WeakReference<Collection<Forecast>> mWeakCollection;
        /**
         * Main-looper handler used both for the service's stop timer and for this runnable's
         * re-posts.
         */
        private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

        ServiceStopperRunnable(Context context, Collection<Forecast> collection) {
            mWeakContext = new WeakReference<Context>(context);
            mWeakCollection = new WeakReference<Collection<Forecast>>(collection);
        }

        @Override
        public void run() {
            Context context = mWeakContext.get();
            Collection<Forecast> collection = mWeakCollection.get();
            // Without a context there is nothing to stop the service through, so the run ends and
            // no retry is posted.
            if (context == null) {
                return;
            }
            if (collection != null) {
                // The first handler still waiting for location is marked not waiting and sent
                // result 91 with 2, and the check repeats in 30 seconds. Handlers later in the
                // list are not visited on that pass. An updating handler gets result 91 with 0,
                // and the loop continues.
                for (ForecastHandler forecastHandler : collection) {
                    if (forecastHandler.isWaitingForLocation()) {

                        forecastHandler.setNotWaitingForLocation();
                        forecastHandler.sendResult(91, 2);

                        mRetryHandler.postDelayed(this, 30 * 1000);
                        return;
                    } else if (forecastHandler.isUpdating()) {
                        forecastHandler.sendResult(91, 0);
                    }
                }
            }

            // Reached when no handler was waiting for location or the list has been collected.
            // stopService ends the service regardless of pending start ids.
            Intent intent = new Intent(context, WeatherService.class);
            context.stopService(intent);
        }
    }
}
