/*
 * Removes cities whose newest recorded use is older than the keep interval, together with their
 * alerts, conditions and forecasts. It reads the stats table directly, groups rows by City_Key and
 * keeps only groups whose latest LastUsedTimestamp falls before the cutoff. Each matching key is
 * then deleted from the city, alert, condition and forecast data through WeatherProviderUtils.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.velnenor.xperiaweather.provider.R;
import com.velnenor.xperiaweather.provider.database.DatabaseFactory;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

/**
 * Cleans up the main database by deleting cities that were not used
 * for a longer period of time (R.integer.database_clean_up_job_interval).
 * **/
public class DatabaseCleanUpJob extends CleanUpJob {
    /**
     * Job's id in scheduler.
     * **/
    public static final int DATABASE_CLEAN_UP_JOB_HASH = Math.abs(DatabaseCleanUpJob.class.getSimpleName().hashCode());

    /**
     * Constructor.
     * @param service {@link JobService} on which the job will be started in {@link PeriodicUpdateJobService}
     * @param parameters details about the job being run
     * **/
    public DatabaseCleanUpJob(JobService service, JobParameters parameters) {
        super(service, parameters);
    }

    @Override
    public void deleteData(JobService service) {

        // Only the key is needed; deletions are done by key.
        String[] projection = new String[] { "City_Key" };

        int keepDataInterval = service.getApplicationContext().getResources().getInteger(R.integer.database_clean_up_job_interval);
        // The interval is subtracted in milliseconds and the result divided by 1000, so the cutoff
        // is in seconds; for example 1,000,000,000 ms now with a 86,400,000 ms interval gives
        // 913,600. LastUsedTimestamp must be stored in seconds for this comparison to hold.
        long compareTimestampInSeconds = (System.currentTimeMillis() - keepDataInterval) / 1000L;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("stats");
        SQLiteDatabase database = DatabaseFactory.getReadableDatabase(service);
        // Using MAX in HAVING means one recent stats row keeps a city, even if its other rows are
        // old.
        String having = "MAX(LastUsedTimestamp) < " + compareTimestampInSeconds;

        // A city with no stats rows at all forms no group and is never selected, so cities whose
        // stats were all removed by StatsCleanUpJob stay in the database.
        try (Cursor results = qb.query(
                database,
                projection,
                null,
                null,
                "City_Key",
                having,
                null)
        ) {
            // try-with-resources skips close on a null cursor, and this check skips the loop for
            // it.
            if (results != null) {
                if (results.moveToFirst()) {
                    do {
                        String cityKey = results.getString(results.getColumnIndex("City_Key"));
                        // removing city from the main db
                        WeatherProviderUtils.deleteCityWithId(service, cityKey);
                        // The city's alerts, conditions and forecasts are removed by the same key
                        // so no rows remain for a deleted city.
                        WeatherProviderUtils.deleteAlertWithId(service, cityKey);
                        WeatherProviderUtils.deleteConditionWithId(service, cityKey);
                        WeatherProviderUtils.deleteForecastWithId(service, cityKey);
                    } while (results.moveToNext());
                }

            }
        }
    }
}
