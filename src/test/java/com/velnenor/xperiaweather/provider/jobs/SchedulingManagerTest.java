/*
 * Exercises adding cities and running the provider's periodic jobs through the ContentResolver,
 * with StandInServer supplying the weather. Each job test first adds London (328328) and Seattle
 * (100003) by key and waits until their weather rows appear. It then either empties the weather
 * tables or backdates the stats, runs one scheduled job by its hash through
 * StandInServer.runScheduledJob, and checks the row counts per key. Because count appends the city
 * key to a table URI, every check is scoped to one city.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a city and the provider's scheduled jobs, run as JobScheduler runs
 * PeriodicUpdateJobService.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulingManagerTest {

    /**
     * Seconds in a day, 86,400. Being a long, it makes days * DAY_SECONDS below use long
     * arithmetic.
     */
    private static final long DAY_SECONDS = 24 * 60 * 60;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // Started before every test, ahead of any provider call, since each test depends on
        // weather arriving after cities are added.
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }


    /**
     * Counts one city's rows in a table by appending the key as a path segment, e.g. CONDITIONS
     * plus "328328". The resulting cursor is handed to StandInServer.count.
     */
    private int count(Uri table, String key) {
        return StandInServer.count(mResolver.query(Uri.withAppendedPath(table, key), null, null,
                null, null));
    }

    /** Adds London and Seattle by key alone and waits until their weather is in. */
    private void addLondonAndSeattle() throws Exception {
        // Only keys are given, and names and weather are filled in afterwards. That is why the
        // helper waits instead of reading at once.
        Utils.insertCityToDatabase(mContext, "328328");
        Utils.insertCityToDatabase(mContext, "100003");
        // The expected rows per city are one condition, five forecasts, one alert for London and
        // two for Seattle. The wait ends only when all six counts hold together.
        StandInServer.await(() -> count(WeatherProviderContract.Uris.CONDITIONS, "328328") == 1
                && count(WeatherProviderContract.Uris.FORECASTS, "328328") == 5
                && count(WeatherProviderContract.Uris.ALERTS, "328328") == 1
                && count(WeatherProviderContract.Uris.CONDITIONS, "100003") == 1
                && count(WeatherProviderContract.Uris.FORECASTS, "100003") == 5
                && count(WeatherProviderContract.Uris.ALERTS, "100003") == 2);
    }


    /** Sets the last use of every stats row of the city to the given number of days ago. */
    private void lastUsedDaysAgo(String key, int days) {
        ContentValues values = new ContentValues();
        // Stats timestamps are in seconds, so the current millis are divided by 1000. For 15 days
        // this subtracts 15 * 86,400 = 1,296,000 seconds.
        values.put("LastUsedTimestamp", System.currentTimeMillis() / 1000 - days * DAY_SECONDS);
        // No selection is given, so every stats row under that city's key URI gets the same
        // timestamp.
        mResolver.update(Uri.withAppendedPath(WeatherProviderContract.Uris.STATS, key), values,
                null, null);
    }

    @Test
    public void addingACityByKeyFillsItsNamesAndWeather() throws Exception {
        // Only the key is stored here, so the names and country read below must come from a fetch
        // made after the insert.
        Utils.insertCityToDatabase(mContext, "100003");

        StandInServer.await(() -> count(WeatherProviderContract.Uris.CONDITIONS, "100003") == 1
                && count(WeatherProviderContract.Uris.FORECASTS, "100003") == 5
                && count(WeatherProviderContract.Uris.ALERTS, "100003") == 2);
        // The AGGREGATES row for a key exposes city, condition, alert and forecast columns
        // together, so a single query checks all of them.
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.AGGREGATES, "100003"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Seattle", cursor.getString(cursor.getColumnIndex("City_LocalizedName")));
            assertEquals("Seattle", cursor.getString(cursor.getColumnIndex("City_EnglishName")));
            assertEquals("US", cursor.getString(cursor.getColumnIndex("City_Country_ID")));
            assertTrue(cursor.getString(cursor.getColumnIndex("Condition_WeatherText")).length() > 0);
            assertTrue(cursor.getString(cursor.getColumnIndex("Alert_Description_Localized")).length() > 0);
            // Forecast values are Celsius, and the imperial column must equal C * 9 / 5 + 32. For
            // example, 10 gives 50, compared within 0.01.
            double celsius = cursor.getDouble(cursor.getColumnIndex("Forecast_Temperature_Maximum_Value"));
            assertEquals(celsius * 9 / 5 + 32, cursor.getDouble(
                    cursor.getColumnIndex("Forecast_Temperature_Maximum_Value_Imperial")), 0.01);
            assertEquals(cursor.getDouble(cursor.getColumnIndex("Aggregate_Average_Temperature_Metric")) * 9 / 5 + 64,
                    cursor.getDouble(cursor.getColumnIndex("Aggregate_Average_Temperature_Imperial")), 0.01);
        }
    }

    @Test
    public void periodicWeatherJobsRefreshEveryCity() throws Exception {
        addLondonAndSeattle();
        // Deleting with no selection empties each weather table for both cities, so any rows
        // counted afterwards can only come from the jobs.
        mResolver.delete(WeatherProviderContract.Uris.CONDITIONS, null, null);
        mResolver.delete(WeatherProviderContract.Uris.FORECASTS, null, null);
        mResolver.delete(WeatherProviderContract.Uris.ALERTS, null, null);

        // Each job is run by the hash it is scheduled under. Each one must refill its own table
        // for every stored city, not just the last one added.
        StandInServer.runScheduledJob(mContext, ConditionUpdateJob.CONDITION_JOB_HASH);
        StandInServer.runScheduledJob(mContext, ForecastUpdateJob.FORECAST_JOB_HASH);
        StandInServer.runScheduledJob(mContext, AlertUpdateJob.ALERT_JOB_HASH);

        for (String key : new String[] {"328328", "100003"}) {
            assertEquals(1, count(WeatherProviderContract.Uris.CONDITIONS, key));
            assertEquals(5, count(WeatherProviderContract.Uris.FORECASTS, key));
        }
        // Alert counts differ per city and must match what the initial add produced.
        assertEquals(1, count(WeatherProviderContract.Uris.ALERTS, "328328"));
        assertEquals(2, count(WeatherProviderContract.Uris.ALERTS, "100003"));
    }

    @Test
    public void statsCleanUpJobDeletesStatsOlderThanItsInterval() throws Exception {
        addLondonAndSeattle();
        // The interval is 14 days.
        lastUsedDaysAgo("328328", 15);
        // Against the 14-day interval, 15 days is past it and must be deleted, while 13 days is
        // within it and must stay.
        lastUsedDaysAgo("100003", 13);

        StandInServer.runScheduledJob(mContext, StatsCleanUpJob.STATS_CLEAN_UP_JOB_HASH);

        // London's stats must be gone entirely. Seattle only needs some rows left.
        assertEquals(0, count(WeatherProviderContract.Uris.STATS, "328328"));
        assertTrue(count(WeatherProviderContract.Uris.STATS, "100003") > 0);
    }

    @Test
    public void databaseCleanUpJobDeletesCitiesUnusedForLongerThanItsInterval() throws Exception {
        addLondonAndSeattle();
        // The interval is 7 days.
        lastUsedDaysAgo("328328", 8);
        // Against the 7-day interval, 8 days is past it and 6 days is within it.
        lastUsedDaysAgo("100003", 6);

        StandInServer.runScheduledJob(mContext, DatabaseCleanUpJob.DATABASE_CLEAN_UP_JOB_HASH);

        // Removing the city must also remove its conditions, forecasts and alerts, so no rows
        // remain under its key in any table.
        assertEquals(0, count(WeatherProviderContract.Uris.CITIES, "328328"));
        assertEquals(0, count(WeatherProviderContract.Uris.CONDITIONS, "328328"));
        assertEquals(0, count(WeatherProviderContract.Uris.FORECASTS, "328328"));
        assertEquals(0, count(WeatherProviderContract.Uris.ALERTS, "328328"));
        // Seattle keeps both its city row and its weather.
        assertEquals(1, count(WeatherProviderContract.Uris.CITIES, "100003"));
        assertEquals(5, count(WeatherProviderContract.Uris.FORECASTS, "100003"));
    }
}
