/*
 * Fills in a city row that exists in the main database but lacks its names: SchedulingManager
 * starts it when both name columns are null. It fetches the city by key through RetrofitManager
 * and updates the stored row with every fetched column except City_Added_Through. Nothing is
 * deleted, so the existing row is updated in place.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import fetchers.retrofit.RetrofitManager;

import provider.model.schema.City;

/**
 * Implementation of {@link UpdateTask} for incomplete cities.
 * This is a simple, required by {@link SchedulingManager}, modification
 * of {@link UpdateTask} which updates the city in the main database with the data returned from server.
 * **/
public class IncompleteCityUpdateTask extends UpdateTask {

    /**
     * Constructor.
     * @param context {@link Context}
     * @param cityKey key of the city that is being updated
     * **/
    public IncompleteCityUpdateTask(Context context, String cityKey) {
        super(context, cityKey);
    }

    @Override
    Class getLockObject() {
        // Returns City.class, the same object CityNameUpdateTask returns.
        return City.class;
    }

    @Override
    Cursor getReceivedData(Context context, String cityKey) {
        return RetrofitManager.getInstance(context).getCityForId(cityKey);
    }

    @Override
    void insertData(Cursor receivedData, Context context) {
        if (receivedData.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                // Copies all server columns, so the update can set the names and any other fetched
                // field at once.
                DatabaseUtils.cursorRowToContentValues(receivedData, values);
                // Without this key in the values, the update leaves the stored City_Added_Through
                // column as it was.
                values.remove("City_Added_Through");
                // The row is chosen by the City_Key read from the fetched data, so the received
                // cursor must contain that column.
                WeatherProviderUtils.updateCityWithId(
                        context,
                        receivedData.getString(receivedData.getColumnIndex("City_Key")),
                        values);

            } while (receivedData.moveToNext());
        }
    }

    @Override
    void deleteData(Context context, String cityKey) {
        // no need to delete an incomplete city,
        // cities are being deleted in DatabaseCleanUpJob
    }
}
