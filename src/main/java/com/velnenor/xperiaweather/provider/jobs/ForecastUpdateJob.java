/*
 * Keeps stored forecasts up to date as a scheduled job, created by JobFactory when the scheduler
 * runs the id FORECAST_JOB_HASH. It gives UpdateJob the forecast steps: fetch the five-day
 * forecast for a city key through RetrofitManager, delete the city's stored forecast rows, then
 * insert each fetched row. Before each insert the row is passed through
 * Utils.putFahrenheitValuesInContentValues, which can add values to the copied columns. The id is
 * the hash of the simple class name.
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

import fetchers.Utils;
import fetchers.retrofit.RetrofitManager;

import provider.model.schema.Forecast;

/**
 * Implementation of {@link UpdateJob} for forecast.
 *
 * **/
public class ForecastUpdateJob extends UpdateJob {

    /**
     * Job's id in scheduler.
     * **/
    public static final int FORECAST_JOB_HASH = Math.abs(ForecastUpdateJob.class.getSimpleName().hashCode());

    /**
     * Constructor.
     * @param service {@link JobService} on which the job will be started in {@link PeriodicUpdateJobService}
     * @param param details about the job being run
     * @param context {@link Context}
     * **/
    public ForecastUpdateJob(JobService service, JobParameters param, Context context) {
        super(service, param, context);
    }

    /**
     * Returns Forecast.class, the same object ForecastUpdateTask returns.
     */
    @Override
    Class getLockObject() {
        return Forecast.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        // The cursor returned here is read by insertData, so its columns feed both the row copy
        // and the Fahrenheit step.
        return RetrofitManager.getInstance(context).getForecast5DayForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        ContentResolver contentResolver = context.getContentResolver();
        // Forecast rows are keyed by a column named City_Key, unlike the prefixed key columns of
        // alerts and conditions.
        String whereStatement = "City_Key = ?";
        String[] whereStatementArgs = { cityKey };
        contentResolver.delete(WeatherProviderContract.Uris.FORECASTS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // An empty cursor skips everything; otherwise every fetched row is inserted once.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                // Runs after the plain row copy, so any key it writes replaces the copied one.
                Utils.putFahrenheitValuesInContentValues(receivedData, values);
                WeatherProviderUtils.insertForecastData(context, values);
            } while (receivedData.moveToNext());
        }
    }
}
