/*
 * Static helpers for weather service code: stripping a prefix from stored city IDs, checking
 * whether any location provider is on, and checking the fine location permission. Each method
 * reads its state fresh and keeps no fields.
 */
package com.velnenor.xperiaweather.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * A utility class with various handy methods.
 *
 */
public class ServiceUtils {

    /**
     * Removes the old prefix from (old) city ID and tries to return the city ID as is.
     *
     * @param cityId The city ID if it is not NULL.
     * @return The city ID without the old prefix.
     */
    public static String removeOldPrefix(String cityId) {
        // The prefix test ignores case; for example "CityId:12345" becomes "12345", and a null ID
        // is returned unchanged.
        if (cityId != null && cityId.toLowerCase(Locale.US).
                contains("cityid:")) {
            cityId = cityId.substring("cityid:".length());
        }

        return cityId;
    }

    /**
     * Check if positioning service is enabled in the system settings.
     *
     * @param context The context.
     * @return True if network or gps location enabled
     */
    public static boolean isPositioningServiceEnabled(Context context) {
        LocationManager location =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Both providers are always queried; the result is true if either one is on.
        boolean gpsEnabled = location.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }

    /**
     * Check if we have permission to access in the system settings.
     *
     * @param context The context.
     * @return True if granted permission
     */
    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked, so a grant of coarse location alone gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
