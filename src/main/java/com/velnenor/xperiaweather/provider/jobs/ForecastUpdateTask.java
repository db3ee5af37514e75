/*
 * Refreshes the forecast of one city on demand, for the key given at construction, and is started
 * by SchedulingManager.updateCityWeather. It fetches the five-day forecast, deletes the city's
 * forecast rows by City_Key, then inserts each fetched row after adding the values from
 * Utils.putFahrenheitValuesInContentValues.
 */
package com.velnenor.xperiaweather.provider.jobs;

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
 * Implementation of {@link UpdateTask} for forecast.
 *
 * **/
public class ForecastUpdateTask extends UpdateTask {

    /**
     * Constructor.
     * @param context {@link Context}
     * @param cityKey key of the city that is being updated
     * **/
    public ForecastUpdateTask(Context context, String cityKey) {
        super(context, cityKey);
    }

    /**
     * Returns Forecast.class, matching ForecastUpdateJob, so task and job share one object.
     */
    @Override
    Class getLockObject() {
        return Forecast.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        return RetrofitManager.getInstance(context).getForecast5DayForId(cityKey);
    }

    @Override
    void deleteData(Context context, String cityKey) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereStatement = "City_Key = ?";
        String[] whereStatementArgs = { cityKey };
        // Only forecast rows whose City_Key equals the bound cityKey are removed.
        contentResolver.delete(WeatherProviderContract.Uris.FORECASTS, whereStatement, whereStatementArgs);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        // An empty cursor inserts nothing; otherwise each row is copied, extended by the
        // Fahrenheit step, and inserted.
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                Utils.putFahrenheitValuesInContentValues(receivedData, values);
                WeatherProviderUtils.insertForecastData(context, values);
            } while (receivedData.moveToNext());
        }
    }
}
