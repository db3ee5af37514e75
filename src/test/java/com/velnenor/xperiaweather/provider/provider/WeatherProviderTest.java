/*
 * Tests WeatherProvider's local reads and writes through the ContentResolver, without waiting on
 * any fetch. The city helper builds a city row whose localized and English names match, with a
 * current-location flag. One test takes a city through insert, weather inserts, an aggregate read,
 * update and delete, then checks that deleting by selection on the list URI notifies observers.
 * The other tests check that writes to STATS are refused and that key "0" resolves to the flagged
 * city.
 */
package com.velnenor.xperiaweather.provider.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.xperiaweather.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        StandInServer.start();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues city(String key, String name, int isCurrentLocation) {
        ContentValues values = new ContentValues();
        values.put("City_Key", key);
        values.put("City_LocalizedName", name);
        values.put("City_EnglishName", name);
        values.put("City_IsCurrentLocation", isCurrentLocation);
        return values;
    }

    @Test
    public void insertReadUpdateAndDeleteACityWithItsWeather() {
        // insert returns the list URI with the new key appended, and later calls address the city
        // through it.
        Uri cityUri = mResolver.insert(WeatherProviderContract.Uris.CITIES,
                city("900001", "Testville", 0));
        assertEquals("content://com.velnenor.xperiaweather.provider/cities/900001",
                cityUri.toString());

        ContentValues condition = new ContentValues();
        // The condition names its city through Condition_City_Key, while forecasts below use
        // City_Key.
        condition.put("Condition_City_Key", "900001");
        condition.put("Condition_Temperature_Metric_Value", "12.0");
        condition.put("Condition_WeatherText", "Cloudy");
        mResolver.insert(WeatherProviderContract.Uris.CONDITIONS, condition);
        for (int day = 0; day < 2; day++) {
            ContentValues forecast = new ContentValues();
            forecast.put("City_Key", "900001");
            // The day index is appended to the date string, so the two rows get distinct dates.
            forecast.put("Forecast_Date", "2026-12-1" + day);
            // Day 0 stores 2 and 8, and day 1 stores 4 and 10.
            forecast.put("Forecast_Temperature_Minimum_Value", 2 + day * 2);
            forecast.put("Forecast_Temperature_Maximum_Value", 8 + day * 2);
            mResolver.insert(WeatherProviderContract.Uris.FORECASTS, forecast);
        }

        try (Cursor cursor = mResolver.query(cityUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Testville",
                    cursor.getString(cursor.getColumnIndex("City_LocalizedName")));
        }
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.AGGREGATES, "900001"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Cloudy", cursor.getString(cursor.getColumnIndex("Condition_WeatherText")));
            // Average of (min + max) over the two days: (10 + 14) / 2.
            assertEquals(12.0, cursor.getDouble(
                    cursor.getColumnIndex("Aggregate_Average_Temperature_Metric")), 0.001);
        }

        ContentValues rename = new ContentValues();
        rename.put("City_LocalizedName", "Renamed");
        // Exactly one row matches the city URI, so update must report 1.
        assertEquals(1, mResolver.update(cityUri, rename, null, null));
        try (Cursor cursor = mResolver.query(cityUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Renamed", cursor.getString(cursor.getColumnIndex("City_LocalizedName")));
        }

        assertEquals(1, mResolver.delete(cityUri, null, null));
        // After the delete, the same URI must yield no rows.
        assertEquals(0, StandInServer.count(mResolver.query(cityUri, null, null, null, null)));

        // The drawer deletes by selection on the list; the lists shown hear of it.
        mResolver.insert(WeatherProviderContract.Uris.CITIES, city("900004", "Gone", 0));
        AtomicBoolean heard = new AtomicBoolean();
        // Passing true also delivers changes to URIs under CITIES. With a null Handler, onChange
        // runs on the notifying thread, so under Robolectric the flag is set by the time delete
        // returns.
        mResolver.registerContentObserver(WeatherProviderContract.Uris.CITIES, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        heard.set(true);
                    }
                });
        assertEquals(1, mResolver.delete(WeatherProviderContract.Uris.CITIES, "City_Key = ?",
                new String[] {"900004"}));
        assertTrue(heard.get());
    }

    @Test
    public void writingStatsIsRefused() {
        ContentValues values = new ContentValues();
        values.put("Stats_City_Key", "900001");
        try {
            // The insert must throw IllegalArgumentException with a message mentioning stats.
            // Reaching fail means the write was accepted.
            mResolver.insert(WeatherProviderContract.Uris.STATS, values);
            fail("a write to /stats must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("stats"));
        }
    }

    @Test
    public void keyZeroReadsTheCurrentLocationCity() {
        mResolver.insert(WeatherProviderContract.Uris.CITIES, city("900002", "Elsewhere", 0));
        // Only 900003 has the flag set, so key "0" must return it rather than the row inserted
        // first.
        mResolver.insert(WeatherProviderContract.Uris.CITIES, city("900003", "Here", 1));

        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.CITIES, "0"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("900003", cursor.getString(cursor.getColumnIndex("City_Key")));
        }
    }
}
