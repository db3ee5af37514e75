package com.velnenor.xperiaweather;

import com.velnenor.xperiaweather.utils.NotificationHelper;

import java.lang.reflect.Field;

/**
 * The app under Robolectric, which makes a new application for every test in one process: the
 * process-wide notification helper is cleared before the real start runs again.
 */
public class TestWeatherApplication extends WeatherApplication {

    @Override
    public void onCreate() {
        try {
            Field context = NotificationHelper.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(NotificationHelper.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
