package com.velnenor.xperiaweather;

import com.velnenor.xperiaweather.utils.NotificationHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
                    "com.velnenor.xperiaweather.utils.ChromeCustomTabHelper",
                    "fetchers.retrofit.RetrofitManager"}) {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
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
