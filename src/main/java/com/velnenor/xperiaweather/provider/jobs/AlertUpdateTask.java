/*
 * Refreshes the stored alerts of one city on demand, for the key given at construction;
 * SchedulingManager.updateCityWeather starts it beside the condition and forecast tasks. Its steps
 * match AlertUpdateJob: fetch alerts through RetrofitManager, delete the city's alert rows, then
 * insert each fetched row through WeatherProviderUtils.
 */
package com.velnenor.xperiaweather.provider.jobs;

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
 * Implementation of {@link UpdateTask} for alerts.
 *
 * **/
public class AlertUpdateTask extends UpdateTask {
    /**
     * Constructor.
     * @param context {@link Context}
     * @param cityKey key of the city that is being updated
     * **/
    public AlertUpdateTask(Context context, String cityKey) {
        super(context, cityKey);
    }

    /**
     * Returns Alert.class, matching AlertUpdateJob, so the task and the scheduled job use the same
     * object.
     */
    @Override
    Class getLockObject() {
        return Alert.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        return RetrofitManager.getInstance(context).getAlertsForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereStatement = "Alert_City_Key = ?";
        // The key is bound to the single placeholder, so only this city's alert rows are deleted.
        String[] whereStatementArgs = { cityKey };
        contentResolver.delete(WeatherProviderContract.Uris.ALERTS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // An empty cursor makes moveToFirst false and skips all inserts; each row is otherwise
        // copied whole into a fresh ContentValues.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                WeatherProviderUtils.insertAlertData(context, values);
            } while (receivedData.moveToNext());
        }
    }

}
