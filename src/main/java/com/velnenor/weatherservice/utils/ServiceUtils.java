package com.velnenor.weatherservice.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;

import com.velnenor.xperiaweather.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

public class ServiceUtils {

    /**
     * Checks that the location permission has been granted
     *
     * @param c Context
     * @return true if granted, false if not granted
     */
    public static boolean hasLocationPermission(Context c) {
        // Only fine location counts here; a grant of coarse location alone returns false.
        int perm = ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the positioning service is enabled, i.e. the GPS or the network
     * location provider is enabled.
     *
     * @param context The application context
     * @return true if location service is enabled, otherwise false.
     */
    public static boolean isPositioningServiceEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE);
        // The non-short-circuit | always queries both providers. The result is true if either one
        // is enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    | locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Checks if there's any connectivity.
     *
     * @param context The application context.
     * @return true if connected, otherwise false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        return isConnected(connectivityManager);
    }

    /**
     * Checks if there's any connectivity.
     *
     * @param connectivityManager The connectivity manager, not null
     * @return true if connected, otherwise false.
     */
    public static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all, which is reported as not connected.
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Closes a Closeable, but doesn't throw IOException when closing. Useful in finally blocks.
     *
     * @param closeable Any Closeable.
     */
    public static void closeSilently(Closeable closeable) {
        // A null argument is ignored. Only IOException is swallowed; runtime exceptions from close
        // still propagate.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Silence exception.
            }
        }
    }

    /**
     * Get default preferences for forecast.
     *
     * @param ctx context
     * @param suffix suffix to attach to the shared preference
     * @return SharedPreferences
     */
    public static SharedPreferences getForecastSharedPreference(
            Context ctx, String suffix) {
        // Mode 0 is private to the app. Each suffix gets its own preference file; a null suffix
        // becomes the text "null" in the name.
        return ctx.getSharedPreferences(
                "com.velnenor.xperiaweather.forecast:" + suffix, 0);
    }

    /**
     * Get default preferences for settings.
     *
     * @param ctx context
     * @param suffix suffix to attach to the shared preference
     * @return SharedPreferences
     */
    public static SharedPreferences getSettingsSharedPreference(
            Context ctx, String suffix) {
        return ctx.getSharedPreferences(
                "com.velnenor.xperiaweather.MainConfigurationActivity:" + suffix, 0);
    }

    /**
     * Gets the temperature unit format preference. If no preference exists, a default value
     * is inferred from the current mobile country code. The selected default is then saved as a
     * preference.
     *
     * @param ctx context.
     * @return Temperature unit format.
     */
    public static TemperatureUnit getTemperatureUnit(Context ctx) {
        SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(ctx);
        String unitPrefKey = ctx.getString(R.string.unit_format_key);
        TemperatureUnit ret = null;

        // Read temperature unit format preference (if we've it).
        String tempUnitName = preferences.getString(unitPrefKey, null);
        if (tempUnitName != null) {
            try {
                // valueOf needs the exact, case-sensitive constant name, such as "METRIC", which
                // is the form saved below via name().
                ret = TemperatureUnit.valueOf(tempUnitName);
            } catch (IllegalArgumentException | NullPointerException e) {
                // Faulty temperature unit format preference.
            }
        }

        // Get default temperature unit if needed.
        if (ret == null) {
            // The inferred default is saved, so later calls keep returning it even if the country
            // code changes.
            ret = TemperatureUnit.getDefaultTempUnitFormat(ctx.getResources());
            preferences.edit().putString(unitPrefKey, ret.name()).apply();
        }

        return ret;
    }

    /**
     * Append partner code to an URL.
     *
     * @param resources Resources
     * @param urlStr URL to append partner code to
     * @return url String with partner code
     */
    public static String appendPartnerCodeToUrl(Resources resources, String urlStr) {
        String partnerCode = resources.getString(R.string.partner_code);
        // Picks "&" or "?" depending on whether any "?" is present. No existing partner parameter
        // is checked for, so calling this twice appends it twice.
        if (urlStr.contains("?")) {
            return urlStr.concat("&" + "partner=" + partnerCode);
        }
        return urlStr.concat("?" + "partner=" + partnerCode);
    }

    /**
     * Add unit to weather query URL.
     *
     * @param temp temperature unit format(C or F)
     * @param url Url string
     * @return url String with units = C/F
     */
    public static String appendTemperatureUnitToUrl(TemperatureUnit temp, String url) {
        StringBuilder ret = new StringBuilder(url);
        // Any "unit=" substring leaves the URL unchanged. Otherwise "x?a=1" becomes "x?a=1&unit=c"
        // for METRIC.
        if (!url.contains("unit=")) {
            if (url.contains("?")) {
                ret.append("&");
            } else {
                ret.append("?");
            }
            ret.append("unit=" + temp.lowercaseAbbreviation);
        }
        return ret.toString();
    }

    /**
     * Is CTA data allowed.
     * @param context The application context.
     * @return true if CTA data is allowed, otherwise false.
     */
    public static boolean isCtaDataAllowed(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.is_cta_data_allowed_key);
        // Defaults to false when the preference has never been set.
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Checks if the Thread is interrupted and if so
     * throws an InterruptedException.
     *
     * @throws InterruptedException if the current thread is interrupted
     */
    public static void checkInterrupt() throws InterruptedException {
        // Thread.interrupted() clears the flag, so the interrupt is consumed by the exception that
        // is thrown.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * Strips the first seven characters whenever "cityid:" appears anywhere, case-insensitively,
     * e.g. "CityId:123" becomes "123". Null is returned as null.
     */
    public static String removeOldPrefix(String startingWith) {
        String startingWithCopy = startingWith;
        if (startingWithCopy != null
                && startingWithCopy.toLowerCase(Locale.US).contains(
                        "cityid:")) {
            startingWithCopy =
                    startingWithCopy.substring("cityid:".length());
        }
        return startingWithCopy;
    }
}
