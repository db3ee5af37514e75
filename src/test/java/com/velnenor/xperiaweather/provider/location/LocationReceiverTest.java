/*
 * Tests how LocationReceiver turns a delivered location into the current-location city, and how a
 * boot broadcast keeps or clears that city. deliverLocation sends the receiver a LocationResult
 * broadcast and idles the main looper. A scheduled job is then run through StandInServer, and the
 * test waits for the weather under key "0". The currentLocation helper reads any table with "0"
 * appended, which addresses the current-location city. The boot test stores a current-location
 * city, then grants or denies ACCESS_FINE_LOCATION; only the denied case removes the row.
 */
package com.velnenor.xperiaweather.provider.location;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

    private Application mContext;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Delivers a location as Play services does: a LocationResult in the intent's extras. */
    private void deliverLocation(double lat, double lon) {
        // A single fix with the given coordinates; only latitude and longitude are set.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The intent targets the receiver class explicitly. It carries the LocationResult under
        // the extra key Play services uses for its results.
        Intent intent = new Intent(mContext, LocationReceiver.class)
                .setAction("com.velnenor.xperiaweather.provider.ACTION_LOCATION_UPDATED")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location)));
        mContext.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so idling it runs the receiver
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private Cursor currentLocation(Uri table) {
        // Key "0" selects the city flagged as current location, as
        // keyZeroReadsTheCurrentLocationCity shows.
        return mContext.getContentResolver().query(Uri.withAppendedPath(table, "0"), null, null,
                null, null);
    }

    @Test
    public void aLocationUpdateAddsTheNearestCityAsCurrentLocation() throws Exception {
        // The coordinates are near Seattle, so the city found must be key 100003.
        deliverLocation(47.5, -122.2);

        // The scheduled job is run by hand rather than by JobScheduler, and the wait below covers
        // the fetches that follow it.
        StandInServer.runScheduledJob(mContext, 999);

        StandInServer.await(() -> StandInServer.count(currentLocation(
                WeatherProviderContract.Uris.CONDITIONS)) == 1 && StandInServer.count(
                currentLocation(WeatherProviderContract.Uris.FORECASTS)) == 5);
        try (Cursor cursor = currentLocation(WeatherProviderContract.Uris.CITIES)) {
            assertTrue(cursor.moveToFirst());
            // The city read through "0" must carry Seattle's real key, the current-location flag
            // set to 1, and LOCATION_LAT_LON as the way it was added.
            assertEquals("100003", cursor.getString(cursor.getColumnIndex("City_Key")));
            assertEquals("Seattle", cursor.getString(cursor.getColumnIndex("City_LocalizedName")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("City_IsCurrentLocation")));
            assertEquals("LOCATION_LAT_LON",
                    cursor.getString(cursor.getColumnIndex("City_Added_Through")));
        }
    }

    @Test
    public void bootKeepsTheCurrentLocationWhileAllowedAndClearsItWithoutPermission()
            throws Exception {
        // A current-location city is inserted directly, so the boot receiver has a row to keep or
        // clear.
        ContentValues city = new ContentValues();
        city.put("City_Key", "100003");
        city.put("City_LocalizedName", "Seattle");
        city.put("City_IsCurrentLocation", 1);
        mContext.getContentResolver().insert(WeatherProviderContract.Uris.CITIES, city);
        // setPackage restricts the boot broadcast to this app's receivers.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mContext.getPackageName());

        // Allowed: LocationHelper connects to Play services for updates; absent here, the
        // connection fails back to it.
        shadowOf(mContext).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The access choice is stored as true under the package name. commit writes it
        // synchronously, so the boot receiver reads it.
        mContext.getSharedPreferences(AccessActivity.ACCESS_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit().putBoolean(mContext.getPackageName(), true).commit();
        mContext.sendBroadcast(boot);
        // The logged connection failure marks the end of the allowed path. Only after it is the
        // current-location row checked.
        StandInServer.await(() -> ShadowLog.getLogsForTag("LocationHelper").stream().anyMatch(
                log -> log.msg.startsWith("Exception while connecting to Google Play services")));
        // With permission and access allowed, the current-location row is kept.
        assertEquals(1, StandInServer.count(currentLocation(WeatherProviderContract.Uris.CITIES)));

        shadowOf(mContext).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mContext.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission, boot clears the current-location mark. The city itself must
        // remain readable under its own key, 100003.
        assertEquals(0, StandInServer.count(currentLocation(WeatherProviderContract.Uris.CITIES)));
        assertEquals(1, StandInServer.count(mContext.getContentResolver().query(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CITIES, "100003"), null, null,
                null, null)));
    }
}
