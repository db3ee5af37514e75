/*
 * Keeps stored current weather conditions up to date as a scheduled job, created by JobFactory
 * when the scheduler runs the id CONDITION_JOB_HASH. It gives UpdateJob the condition-specific
 * steps: fetch current conditions for a city key through RetrofitManager, delete the city's stored
 * condition rows, then insert every fetched row through WeatherProviderUtils. The id is the hash
 * of the simple class name, so a rename changes it.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import fetchers.retrofit.RetrofitManager;

import provider.model.schema.Condition;

/**
 * Implementation of {@link UpdateJob} for weather conditions.
 *
 * **/
public class ConditionUpdateJob extends UpdateJob {
    /**
     * Job's id in scheduler.
     * **/
    public static final int CONDITION_JOB_HASH = Math.abs(ConditionUpdateJob.class.getSimpleName().hashCode());

    /**
     * Constructor.
     * @param service {@link JobService} on which the job will be started in {@link PeriodicUpdateJobService}
     * @param param details about the job being run
     * @param context {@link Context}
     * **/
    public ConditionUpdateJob(JobService service, JobParameters param, Context context) {
        super(service, param, context);
    }

    /**
     * Returns Condition.class, the same object ConditionUpdateTask returns.
     */
    @Override
    Class getLockObject() {
        return Condition.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        // The cursor returned here is the one insertData walks, so its column names become the
        // inserted keys.
        return RetrofitManager.getInstance(context).getCurrentConditionsForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        ContentResolver contentResolver = context.getContentResolver();
        // Matches on Condition_City_Key, so rows of other cities stay untouched.
        String whereStatement = "Condition_City_Key = ?";
        String[] whereStatementArgs = { cityKey };
        contentResolver.delete(WeatherProviderContract.Uris.CONDITIONS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // With no fetched rows moveToFirst is false and nothing is inserted; otherwise each row is
        // copied whole and inserted once.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                WeatherProviderUtils.insertConditionData(context, values);

            } while (receivedData.moveToNext());
        }
    }

}
