/*
 * Refreshes the current conditions of one city on demand, for the key given at construction, and
 * is started by SchedulingManager.updateCityWeather. Its steps match ConditionUpdateJob: fetch
 * through RetrofitManager, delete the city's condition rows, then insert each fetched row through
 * WeatherProviderUtils.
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

import provider.model.schema.Condition;

/**
 * Implementation of {@link UpdateTask} for weather conditions.
 *
 * **/
public class ConditionUpdateTask extends UpdateTask {

    /**
     * Constructor.
     * @param context {@link Context}
     * @param cityKey key of the city that is being updated
     * **/
    public ConditionUpdateTask(Context context, String cityKey) {
        super(context, cityKey);
    }

    /**
     * Returns Condition.class, matching ConditionUpdateJob, so the task and the job use one shared
     * object.
     */
    @Override
    Class getLockObject() {
        return Condition.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        return RetrofitManager.getInstance(context).getCurrentConditionsForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        // Deletes only rows whose Condition_City_Key equals the bound cityKey.
        ContentResolver contentResolver = context.getContentResolver();
        String whereStatement = "Condition_City_Key = ?";
        String[] whereStatementArgs = { cityKey };
        contentResolver.delete(WeatherProviderContract.Uris.CONDITIONS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // An empty cursor skips the loop; each row is otherwise copied into a fresh ContentValues
        // and inserted.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                WeatherProviderUtils.insertConditionData(context, values);

            } while (receivedData.moveToNext());
        }
    }

}
