package com.velnenor.xperiaweather;

import com.velnenor.xperiaweather.utils.NotificationHelper;

import java.lang.reflect.Field;

/**
 * The app under Robolectric, which makes a new application for every test in one process: the
 * process-wide singletons that keep the first application (and so its database) are cleared
 * before the real start runs again.
 */
public class TestWeatherApplication extends WeatherApplication {

    @Override
    public void onCreate() {
        try {
            Field context = NotificationHelper.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(NotificationHelper.getInstance(), null);
            for (String name : new String[] {
                    "com.velnenor.xperiaweather.provider.database.DatabaseAccess",
                    "com.velnenor.xperiaweather.provider.database.RetrofitAccess",
                    "com.velnenor.xperiaweather.provider.location.LocationHelper",
                    "fetchers.retrofit.RetrofitManager"}) {
                Field instance = Class.forName(name).getDeclaredField("INSTANCE");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
        // As on a device, the app's provider is made on the main thread before the app runs.
        getContentResolver().acquireContentProviderClient("com.velnenor.xperiaweather.provider")
                .close();
    }
}
