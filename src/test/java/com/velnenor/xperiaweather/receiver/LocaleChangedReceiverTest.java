/*
 * Robolectric test that a locale-change broadcast makes the app fetch city names and current
 * weather again. Two cities are inserted and fetched, and then their stored name and weather text
 * are overwritten with old values. The device qualifiers are switched to German and
 * ACTION_LOCALE_CHANGED is broadcast. The test then waits until the aggregate view shows fresh
 * values for both cities.
 */
package com.velnenor.xperiaweather.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangedReceiverTest {


    /** Returns the city's name and current weather text as the main screen reads them. */
    private static String nameAndWeather(Context context, String cityKey) {
        // Queries the aggregates URI for the name and weather columns in that order, so index 0 is
        // the name and index 1 the text. It gives null when there is no row, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.AGGREGATES, cityKey), new String[] {
                "City_LocalizedName", "Condition_WeatherText"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    ? cursor.getString(0) + "/" + cursor.getString(1) : null;
        }
    }

    @Test
    public void aLocaleChangeRefreshesEveryCitysNameAndWeather() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // London is inserted without a name, unlike Munich, yet its name still reads back as
        // "London".
        Utils.insertCityToDatabase(context, "328328");
        Utils.insertCityToDatabase(context, "100004", "Munich");
        StandInServer.await(() -> "Munich/Flurries".equals(nameAndWeather(context, "100004"))
                && "London/Light rain".equals(nameAndWeather(context, "328328")));
        // Names and weather as fetched in the old language.
        for (String cityKey : new String[] {"328328", "100004"}) {
            // Both tables are overwritten for each city, so the final check can tell refreshed
            // values from the first fetch, whose strings are the same.
            ContentValues name = new ContentValues();
            name.put("City_LocalizedName", "Old name");
            context.getContentResolver().update(Uri.withAppendedPath(
                    WeatherProviderContract.Uris.CITIES, cityKey), name, null, null);
            ContentValues weather = new ContentValues();
            weather.put("Condition_WeatherText", "Old text");
            context.getContentResolver().update(Uri.withAppendedPath(
                    WeatherProviderContract.Uris.CONDITIONS, cityKey), weather, null, null);
        }

        // The qualifiers change before the broadcast so the refresh runs under German resources.
        RuntimeEnvironment.setQualifiers("de-rDE");
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // Munich must come back with its German name, while the weather texts and London's values
        // match the first fetch, because all of them had been overwritten with "Old" values.
        StandInServer.await(() -> "München/Flurries".equals(nameAndWeather(context, "100004"))
                && "London/Light rain".equals(nameAndWeather(context, "328328")));
    }
}
