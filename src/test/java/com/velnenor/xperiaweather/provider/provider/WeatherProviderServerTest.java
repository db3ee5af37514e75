/*
 * Tests provider work that goes to the weather server: the SEARCH query, key lookups through
 * RetrofitManager, and the update_city_weather and update_city_data calls. search passes its
 * arguments as selection args, where the first is the text and a second "precise_search" switches
 * from name-start matching to whole-name matching. One test puts a local HttpServer in front of
 * StandInServer that answers only English requests, so the fallback from a localized to an English
 * request shows in the result counts. The update tests insert a city, wait for its rows, clear
 * them, make the call and wait again.
 */
package com.velnenor.xperiaweather.provider.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.xperiaweather.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import fetchers.retrofit.RetrofitManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import provider.model.schema.City;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The provider's jobs that go to the weather server: /search and the update calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherProviderServerTest {

    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Base URL returned by StandInServer.start(), kept so the English-only server can forward
     * requests to it.
     */
    private String mServerUrl;

    @Before
    public void setUp() throws Exception {
        mServerUrl = StandInServer.start().baseUrl();
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    /**
     * Collects City_Key from every search row in cursor order. An empty list means there was no
     * match.
     */
    private List<String> search(String... selectionArgs) {
        List<String> keys = new ArrayList<>();
        try (Cursor cursor = mResolver.query(WeatherProviderContract.Uris.SEARCH, null, null,
                selectionArgs, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex("City_Key")));
            }
        }
        return keys;
    }

    private int count(Uri table, String key) {
        return StandInServer.count(mResolver.query(Uri.withAppendedPath(table, key), null, null,
                null, null));
    }

    @Test
    public void searchFindsCitiesByNameStartOrWholeName() {
        // "Lon" as a name start matches two cities, 328328 and 100002.
        List<String> autocomplete = search("Lon");
        assertEquals(2, autocomplete.size());
        assertTrue(autocomplete.contains("328328") && autocomplete.contains("100002"));
        assertEquals(1, search("London", "precise_search").size());
        assertEquals(0, search("Nowhere").size());
        // A precise search for "Lon" finds nothing, because no city's whole name is exactly that.
        assertEquals(0, search("Lon", "precise_search").size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void searchFallsBackToEnglish() throws Exception {
        // Between the app and the stand-in: requests in other languages than English find nothing.
        HttpServer englishOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with an empty JSON array unless its query contains language=en-us.
        // Those requests are forwarded to StandInServer and its body is relayed unchanged.
        englishOnly.createContext("/", exchange -> {
            byte[] body = "[]".getBytes("UTF-8");
            if (exchange.getRequestURI().getRawQuery().contains("language=en-us")) {
                // substring(1) drops the leading slash of the request URI before it is appended to
                // the base URL.
                body = new OkHttpClient().newCall(new Request.Builder().url(mServerUrl
                        + exchange.getRequestURI().toString().substring(1)).build())
                        .execute().body().bytes();
            }
            // Status 200 with the exact body length is sent even for the empty array, so only the
            // contents distinguish the answers.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        englishOnly.start();
        try {
            StandInServer.goOffline(); // drops the RetrofitManager made for the stand-in
            // Port 0 above bound a free port, and the base URL is pointed at that port.
            System.setProperty("weather.base.url",
                    "http://127.0.0.1:" + englishOnly.getAddress().getPort() + "/");

            // Localized autocomplete, then English autocomplete.
            assertEquals(2, search("Mu").size());
            // Localized precise search, then English precise search.
            assertEquals(1, search("Munich", "precise_search").size());
        } finally {
            // Stopping inside finally shuts the server down even when an assertion fails.
            englishOnly.stop(0);
        }
    }

    @Test
    public void unknownKeyOrServerErrorGivesAnEmptyCursor() {
        // An unknown key still yields a cursor with every City column but no rows.
        try (Cursor cursor = RetrofitManager.getInstance(mContext).getCityForId("999999")) {
            assertEquals(0, cursor.getCount());
            assertEquals(City.COLUMN_NAMES.length, cursor.getColumnCount());
        }
        // Once offline, search must return an empty list rather than throw.
        StandInServer.goOffline();
        assertEquals(0, search("Lon").size());
    }

    @Test
    public void updateCityWeatherCallRefreshesConditionsForecastsAndAlerts() throws Exception {
        ContentValues city = new ContentValues();
        city.put("City_Key", "328328");
        city.put("City_LocalizedName", "London");
        city.put("City_EnglishName", "London");
        mResolver.insert(WeatherProviderContract.Uris.CITIES, city);
        StandInServer.await(() -> count(WeatherProviderContract.Uris.ALERTS, "328328") == 1
                && count(WeatherProviderContract.Uris.CONDITIONS, "328328") == 1
                && count(WeatherProviderContract.Uris.FORECASTS, "328328") == 5);
        mResolver.delete(WeatherProviderContract.Uris.CONDITIONS, null, null);
        mResolver.delete(WeatherProviderContract.Uris.FORECASTS, null, null);
        mResolver.delete(WeatherProviderContract.Uris.ALERTS, null, null);

        // The method name selects the refresh and the key is passed as its argument. The rows
        // return asynchronously, hence the wait that follows.
        mResolver.call(WeatherProviderContract.Uris.CITIES, "update_city_weather", "328328", null);

        StandInServer.await(() -> count(WeatherProviderContract.Uris.ALERTS, "328328") == 1
                && count(WeatherProviderContract.Uris.CONDITIONS, "328328") == 1
                && count(WeatherProviderContract.Uris.FORECASTS, "328328") == 5);
        // Every forecast row carries the headline's summary and links, and Fahrenheit values.
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.FORECASTS, "328328"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            do {
                // Every day's row repeats the same headline summary, not only the first row.
                assertEquals("Windy with rain late this week", cursor.getString(
                        cursor.getColumnIndex("Forecast_Weather_Summary")));
                String link = cursor.getString(
                        cursor.getColumnIndex("Extended_forecast_mobile_link_Metric"));
                // The imperial links must be the metric links with unit=c replaced by unit=f.
                assertTrue(link.contains("unit=c"));
                assertEquals(link.replace("unit=c", "unit=f"), cursor.getString(
                        cursor.getColumnIndex("Extended_forecast_mobile_link_Imperial")));
                assertEquals(cursor.getString(cursor.getColumnIndex("Forecast_MobileLink"))
                        .replace("unit=c", "unit=f"), cursor.getString(
                        cursor.getColumnIndex("Forecast_MobileLink_Imperial")));
                for (String column : new String[] {"Forecast_Temperature_Minimum_Value",
                        "Forecast_Temperature_Maximum_Value"}) {
                    // Each minimum and maximum must equal C * 9 / 5 + 32 in its _Imperial column.
                    // For example, -5 gives 23.
                    assertEquals(cursor.getDouble(cursor.getColumnIndex(column)) * 9 / 5 + 32,
                            cursor.getDouble(cursor.getColumnIndex(column + "_Imperial")), 0.01);
                }
            } while (cursor.moveToNext());
        }
    }

    @Test
    public void updateCityDataCallRefreshesTheName() throws Exception {
        ContentValues city = new ContentValues();
        // The city is inserted with a placeholder name, which update_city_data must replace with
        // "München".
        city.put("City_Key", "100004");
        city.put("City_LocalizedName", "Old name");
        mResolver.insert(WeatherProviderContract.Uris.CITIES, city);

        mResolver.call(WeatherProviderContract.Uris.CITIES, "update_city_data", "100004", null);

        // The cursor is closed on every check of the condition, because the lambda opens it inside
        // try-with-resources.
        StandInServer.await(() -> {
            try (Cursor cursor = mResolver.query(Uri.withAppendedPath(
                    WeatherProviderContract.Uris.CITIES, "100004"), null, null, null, null)) {
                return cursor.moveToFirst() && "München".equals(
                        cursor.getString(cursor.getColumnIndex("City_LocalizedName")));
            }
        });
    }
}
