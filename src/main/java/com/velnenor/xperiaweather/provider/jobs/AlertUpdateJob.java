/*
 * Keeps stored weather alerts current as a scheduled job, created by JobFactory when the scheduler
 * runs the id ALERT_JOB_HASH. It gives UpdateJob the alert-specific steps: fetch alerts for a city
 * key through RetrofitManager, delete that city's stored alert rows, and insert every fetched row
 * through WeatherProviderUtils. The job id comes from the simple class name's hash, so renaming
 * the class changes the id that JobFactory.createJob matches on.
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

import provider.model.schema.Alert;

/**
 * Implementation of {@link UpdateJob} for alerts.
 * **/
public class AlertUpdateJob extends UpdateJob {
    /**
     * Job's id in scheduler.
     * **/
    public static final int ALERT_JOB_HASH = Math.abs(AlertUpdateJob.class.getSimpleName().hashCode());

    /**
     * Constructor.
     * @param service {@link JobService} on which the job will be started in {@link PeriodicUpdateJobService}
     * @param param details about the job being run
     * @param context {@link Context}
     * **/
    public AlertUpdateJob(JobService service, JobParameters param, Context context) {
        super(service, param, context);
    }

    /**
     * Returns Alert.class, the same object AlertUpdateTask returns, so both alert paths hand the
     * base class one shared value.
     */
    @Override
    Class getLockObject() {
        return Alert.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        // The returned cursor is what insertData later walks, so its column names become the keys
        // of the inserted values.
        return RetrofitManager.getInstance(context).getAlertsForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        ContentResolver contentResolver = context.getContentResolver();
        // Only rows whose Alert_City_Key equals cityKey go; the key is bound as an argument rather
        // than joined into the SQL text.
        String whereStatement = "Alert_City_Key = ?";
        String[] whereStatementArgs = { cityKey };
        contentResolver.delete(WeatherProviderContract.Uris.ALERTS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // moveToFirst returns false on an empty cursor, so an empty fetch inserts nothing;
        // otherwise the do-while visits each row once from the first.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                // Copies every column of the current row under the cursor's own column name.
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                WeatherProviderUtils.insertAlertData(context, values);
            } while (receivedData.moveToNext());
        }
    }
}
