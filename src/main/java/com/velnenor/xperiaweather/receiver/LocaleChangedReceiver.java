/*
 * Refreshes every stored city after the system locale changes, so city names and weather data
 * follow the new language. onReceive accepts only ACTION_LOCALE_CHANGED and defers through
 * GoAsync. onAsync then walks the City_Key column of all cities. For each one it either rewrites
 * the current-location name locally or asks the provider to refresh the weather and the name.
 */
package com.velnenor.xperiaweather.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velnenor.xperiaweather.GoAsync;
import com.velnenor.xperiaweather.GoAsync$$CC;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.ServiceProviderHelperFactory;

/**
 * A {@link BroadcastReceiver} that handles locale change event and refreshes the stored city data.
 */
public class LocaleChangedReceiver extends BroadcastReceiver implements GoAsync {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // Broadcasts with any other action are dropped without work.
            goAsync(this, context, intent);
        }
    }

    @Override
    public void onAsync(Context context, Intent intent) {
        Cursor cursor = WeatherProviderUtils.getAllCities(context, new String[] {"City_Key"});
        try {
            // Connectivity is read once, before the loop, and that value applies to every row.
            boolean deviceConnectedToDataNetwork = ServiceProviderHelperFactory.createHelper(context)
                    .isDataConnectionAvailable();
            if (!cursor.moveToFirst()) {
                return;
            }
            do {
                String cityKey = cursor.getString(cursor.getColumnIndex("City_Key"));

                // When offline, key "0" gets the localized my_current_location string written
                // straight to its row. Every other city, and key "0" when online, goes through the
                // provider's update calls, whose boolean results are ignored.
                if(!deviceConnectedToDataNetwork && cityKey.equals("0")) {
                    // Update only city name in DB
                    ContentValues values = new ContentValues();
                    values.put("City_LocalizedName",
                            context.getString(R.string.my_current_location));
                    WeatherProviderUtils.updateCityWithId(context, cityKey, values);
                } else {
                    WeatherProviderUtils.updateWeatherForCity(context, cityKey);
                    WeatherProviderUtils.updateCityName(context, cityKey);
                }
            } while(cursor.moveToNext());
        } finally {
            // The finally block closes the cursor on the early return for an empty table as well
            // as after the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void goAsync(BroadcastReceiver receiver, Context context, Intent intent) {
        // Forwards to GoAsync$$CC, passing this as the implementing instance.
        GoAsync$$CC.goAsync(this, receiver, context, intent);
    }
}
