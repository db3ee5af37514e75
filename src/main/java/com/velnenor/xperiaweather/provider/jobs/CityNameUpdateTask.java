/*
 * Refreshes only the displayed name of one existing city: it fetches the city by key through
 * RetrofitManager and writes back a single City_LocalizedName value. When the server gives no
 * localized name, the English name is stored in that column instead. Nothing is deleted first, so
 * the city row survives and only that one column changes.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import fetchers.retrofit.RetrofitManager;

import provider.model.schema.City;

/**
 * Implementation of {@link UpdateTask} for city name.
 *
 * **/
public class CityNameUpdateTask extends UpdateTask {

    /**
     * Constructor.
     * @param context {@link Context}
     * @param cityKey key of the city that is being updated
     * **/
    public CityNameUpdateTask(Context context, String cityKey) {
        super(context, cityKey);
    }

    @Override
    Class getLockObject() {
        // Returns City.class, the same object IncompleteCityUpdateTask returns.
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
                // The received cursor must have City_LocalizedName, City_EnglishName and City_Key
                // columns; getColumnIndex gives -1 for a missing one.
                String cityName = receivedData.getString(receivedData.getColumnIndex("City_LocalizedName"));
                // TextUtils.isEmpty is true for both null and "", so either case falls back to the
                // English name.
                if (TextUtils.isEmpty(cityName)) {
                    cityName = receivedData.getString(receivedData.getColumnIndex("City_EnglishName"));
                }

                ContentValues values = new ContentValues();
                // Only this one column is put, so the update leaves every other column of the city
                // row unchanged.
                values.put("City_LocalizedName", cityName);
                // The row is chosen by the City_Key read from the received data, not by the
                // cityKey passed to the constructor.
                WeatherProviderUtils.updateCityWithId(
                        context,
                        receivedData.getString(receivedData.getColumnIndex("City_Key")),
                        values);

            } while (receivedData.moveToNext());
        }
    }

    @Override
    void deleteData(Context context, String cityKey) {
        // no need to delete a city,
        // cities are being deleted in DatabaseCleanUpJob
    }
}
