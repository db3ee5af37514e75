/*
 * Stores the next Google Analytics report time in a private shared-preferences file.
 * preloadPreferences must run first: it reads the whole file on a pool thread and then sets a
 * static flag. Until that flag is set, both getNextReportTime and setNextReportTime throw
 * GoogleAnalyticsNotLoadedException instead of touching the file. The flags are static, so one
 * preload serves every instance.
 */
package com.velnenor.xperiaweather.statistics.periodicevents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Reads and sets Google Analytics preferences of next report time.
 *
 */
public class GoogleAnalyticsPreferences {

    private static final String NEXT_REPORT_TIME_KEY = "NEXT_REPORT_TIME";
    private static final String SHARED_PREFERENCES_NAME = "GoogleAnalyticsPeriodicEvents";

    private static boolean sLoadingStarted;
    /**
     * Volatile, so the caller's thread sees the flag written by the pool thread.
     */
    private static volatile boolean sPreferencesLoaded;

    /**
     * Preload the shared preferences of GA in the background.
     * Reading and setting the next report time fails until loading has finished.
     *
     * @param applicationContext
     *     Application context.
     */
    public static void preloadPreferences(final Context applicationContext) {
        // Only the first call starts a load; later calls return at once, even while that load is
        // still running.
        if (sLoadingStarted) {
            return;
        }
        sLoadingStarted = true;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // getAll blocks this background thread until the file is read, so later reads on
                // the caller's thread find the values in memory.
                applicationContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
                        Context.MODE_PRIVATE).getAll();

                sPreferencesLoaded = true;

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public long getNextReportTime(
            Context context, long defaultValue) throws GoogleAnalyticsNotLoadedException {
        if (!sPreferencesLoaded) {
            // Preferences are not available until preloading has finished
            throw new GoogleAnalyticsNotLoadedException();
        }

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(NEXT_REPORT_TIME_KEY, defaultValue);
    }

    public void setNextReportTime(
            Context context, long nextReportTime) throws GoogleAnalyticsNotLoadedException {
        if (!sPreferencesLoaded) {
            // Preferences are not available until preloading has finished
            throw new GoogleAnalyticsNotLoadedException();
        }

        SharedPreferences.Editor editor =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(NEXT_REPORT_TIME_KEY, nextReportTime);
        // apply updates the in-memory value at once and writes the file in the background.
        editor.apply();
    }

    public static class GoogleAnalyticsNotLoadedException extends Exception { }
}
