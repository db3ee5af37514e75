/*
 * Starts all periodic jobs and reacts when a city is added under the observed URI. Creating it
 * schedules condition, forecast, alert, stats-cleanup and database-cleanup jobs, each only if not
 * already pending. registerForChanges must then be called so onChange runs; onChange either fills
 * in a nameless city or starts the three weather update tasks for it.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.velnenor.xperiaweather.provider.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

/**
 * This is a manager class for updating data.
 * Implements {@link ContentObserver} to be notified when a new city has been added.
 * **/
public class SchedulingManager extends ContentObserver {
    private final Context mContext;

    /**
     * Constructor.
     * @param context {@link Context}
     * **/
    public SchedulingManager(Context context) {
        // new Handler() binds to the constructing thread's Looper, so this must be built on a
        // thread that has one, and onChange is delivered there.
        super(new Handler());
        mContext = context;
        // Scheduling happens in the constructor, so every instance checks and, if needed,
        // registers all five jobs.
        scheduleJobs(mContext);
    }

    /**
     * Starts listening to insertions of new cities.
     * @param uri every {@link android.content.ContentProvider} has a name used to identify its
     *            data, in other words a URI/URL
     *            **/
    public void registerForChanges(Uri uri) {
        // true includes descendant URIs, so a change to a single city URI under the given one also
        // reaches onChange.
        mContext.getContentResolver().registerContentObserver(uri, true, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // For a URI whose last segment is 12345 this yields 12345, which is then used as the city
        // key.
        String newCityId = uri.getLastPathSegment();
        // don't react on changes related to all cities
        if (newCityId.equals("cities")) {
            return;
        }
        // get city data from main db
        try (Cursor cityData = WeatherProviderUtils.getCityDataForId(mContext, newCityId, null)) {
            // A key with no row in the main database starts no update.
            if (cityData != null && cityData.moveToFirst()) {
                String[] projection = new String[] {
                        "City_Key",
                        "City_EnglishName",
                        "City_LocalizedName"
                };

                // Matches only when this city has neither an English nor a localized name.
                String whereStatement = "City_EnglishName IS NULL AND "
                        + "City_LocalizedName IS NULL AND "
                        + "City_Key = ?";
                String[] whereArgs = { newCityId };
                try (Cursor cursor = WeatherProviderUtils.getCityData(mContext, projection, whereStatement, whereArgs)) {
                    // A nameless city gets only the full city update here; otherwise the
                    // condition, forecast and alert tasks start.
                    if (cursor != null && cursor.getCount() > 0) {
                        fullCityUpdate(mContext, newCityId);
                    } else {
                        updateCityWeather(mContext, newCityId);
                    }
                }
            }
        }
    }

    /**
     * Schedules jobs if the jobs have not yet been set.
     * @param context {@link Context}
     * **/
    private static void scheduleJobs(Context context) {
        // Math.abs of an already absolute hash returns the same value, so these ids equal the ones
        // JobFactory.createJob compares against.
        JobFactory.scheduleJob(context, getConditionUpdateRate(), Math.abs(ConditionUpdateJob.CONDITION_JOB_HASH));
        JobFactory.scheduleJob(context, getForecastUpdateRate(), Math.abs(ForecastUpdateJob.FORECAST_JOB_HASH));
        JobFactory.scheduleJob(context, getAlertUpdateRate(), Math.abs(AlertUpdateJob.ALERT_JOB_HASH));
        JobFactory.scheduleJob(context, getStatsCleanUpRate(context), Math.abs(StatsCleanUpJob.STATS_CLEAN_UP_JOB_HASH));
        JobFactory.scheduleJob(context, getDatabaseCleanUpJobRate(context), Math.abs(DatabaseCleanUpJob.DATABASE_CLEAN_UP_JOB_HASH));
    }

    /**
     * The three tasks are started independently, so they run at the same time and none waits for
     * another.
     */
    public static void updateCityWeather(Context context, String cityKey) {
        new ConditionUpdateTask(context, cityKey).start();
        new ForecastUpdateTask(context, cityKey).start();
        new AlertUpdateTask(context, cityKey).start();
    }

    private static void fullCityUpdate(Context context, String cityKey) {
        new IncompleteCityUpdateTask(context, cityKey).start();
    }

    /**
     *
     * @return number of milliseconds between each successive job of weather condition updating
     * **/
    private static long getConditionUpdateRate() {
        // 3,600,000 ms, one hour.
        return AlarmManager.INTERVAL_HOUR;
    }

    /**
     *
     * @return number of milliseconds between each successive job of forecast updating
     * **/
    private static long getForecastUpdateRate() {
        // 14,400,000 ms, four hours.
        return AlarmManager.INTERVAL_HOUR * 4;
    }

    /**
     *
     * @return number of milliseconds between each successive job of alert updating
     * **/
    private static long getAlertUpdateRate() {
        // 1,800,000 + 900,000 = 2,700,000 ms, forty-five minutes.
        return (AlarmManager.INTERVAL_HOUR / 2) + (AlarmManager.INTERVAL_HOUR / 4);
    }

    /**
     *
     * @return number of milliseconds between each successive job of removing old statistics data
     * **/
    private static long getStatsCleanUpRate(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // The same resource sets how old stats rows must be before StatsCleanUpJob removes them.
        return resources.getInteger(R.integer.stats_clean_up_job_interval);
    }

    /**
     *
     * @return number of milliseconds between each successive job of removing unused cities from the main database.
     * **/
    private static long getDatabaseCleanUpJobRate(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // The same resource is the keep interval DatabaseCleanUpJob subtracts, so a city may go
        // unused for about one run period before removal.
        return resources.getInteger(R.integer.database_clean_up_job_interval);
    }

}
