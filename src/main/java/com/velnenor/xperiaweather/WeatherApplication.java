/*
 * Application entry point. A static initializer sets the API key parts and URL prefix on the
 * fetcher classes, and enables vector resources, when the class loads and before any onCreate.
 * onCreate installs LeakCanary on Android M and older, then initialises analytics, the
 * notification helper and the analytics preferences. Configuration changes are forwarded to both
 * widget providers as a reconfigure broadcast.
 */
package com.velnenor.xperiaweather;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;

import com.velnenor.xperiaweather.statistics.periodicevents.GoogleAnalyticsPreferences;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.widget.ClockAndWeatherWidgetProvider;
import com.velnenor.xperiaweather.widget.LegacyWidgetProvider;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import fetchers.retrofit.AccuWeatherApiKey;
import fetchers.retrofit.RetrofitManager;

public class WeatherApplication extends Application {

    private RefWatcher mRefWatcher;

    static {
        // Runs once, when the class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AccuWeatherApiKey.API_KEY_PART_B = "YOUR_API_KEY_PART_B";
        AccuWeatherApiKey.API_KEY_PART_C = BuildConfig.API_KEY_PART_C;
        RetrofitManager.URL_PREFIX = "api";
    }

    /**
     * Does nothing when no RefWatcher exists, as on releases newer than M. The context must belong
     * to this application or the cast fails, and the watched object is labelled by its simple
     * class name.
     */
    public static void watch(Context context, Object object) {
        WeatherApplication weatherApplication = (WeatherApplication) context.getApplicationContext();
        if (weatherApplication.mRefWatcher != null) {
            weatherApplication.mRefWatcher.watch(object, object.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Leak watching is installed only up to Android M.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            mRefWatcher = LeakCanary.install(this);
        }

        GoogleAnalyticsUtils.init(getApplicationContext());
        NotificationHelper.getInstance().init(getApplicationContext());
        GoogleAnalyticsPreferences.preloadPreferences(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both widget providers receive the same reconfigure action, and one intent is reused by
        // switching its component between the two sends.
        Intent weatherWidgetUpdateIntent = new Intent(this, ClockAndWeatherWidgetProvider.class);
        weatherWidgetUpdateIntent.setAction("WidgetUtils.ReconfigureWidget");
        sendBroadcast(weatherWidgetUpdateIntent);

        weatherWidgetUpdateIntent.setComponent(new ComponentName(this, LegacyWidgetProvider.class));
        weatherWidgetUpdateIntent.setAction("WidgetUtils.ReconfigureWidget");
        sendBroadcast(weatherWidgetUpdateIntent);
    }
}
