/*
 * Wraps the app's content provider in static helpers, so callers never build URIs or provider
 * method names themselves. Reads and row-level writes go to the CITIES, CONDITIONS, FORECASTS,
 * ALERTS, AGGREGATES and STATS URIs from WeatherProviderContract. When one city is meant, its key
 * is appended as the last path segment. Weather refreshes and the location-access permission go
 * through ContentResolver.call on the CITIES URI, which names a provider method and passes the
 * city key or client id as the argument. enableTracking instead starts RequestPermissionsActivity
 * so the user can grant location access.
 */
package com.velnenor.xperiaweather.provider.provider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.xperiaweather.provider.lib.RequestPermissionsActivity;

public class WeatherProviderUtils {
    private final static String TAG = "WeatherProviderUtils";

    public enum SQLStatement{
        QUERY, INSERT, UPDATE, DELETE
    }

    // Weather Requests
    public static Cursor getAllCities(Context context, String[] projection) {
        // Null selection and sort order ask for every city row in the provider's own order. The
        // caller owns the returned Cursor and must close it, and the Cursor may be null when the
        // provider cannot be reached.
        return context.getContentResolver().query(WeatherProviderContract.Uris.CITIES, projection, null, null, null);
    }

    public static Cursor getCityDataForId(Context context, String cityKey, String[] projection) {
        // The key in the path picks the city, so selection stays null.
        return context.getContentResolver().query(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CITIES, cityKey), projection, null, null, null);
    }

    public static Cursor getCityData(Context context, String[] projection, String selection,
                                     String[] selectionArgs) {
        // Unlike getCityDataForId, the filter here comes entirely from the caller's selection and
        // selectionArgs, applied to the whole CITIES URI.
        return context.getContentResolver().query(WeatherProviderContract.Uris.CITIES, projection, selection,
                selectionArgs, null);
    }

    public static Cursor getForecastDataForId(Context context, String cityKey, String[] projection) {
        // Follows the same path-segment pattern as the city lookup, but under FORECASTS.
        return context.getContentResolver().query(
                Uri.withAppendedPath(WeatherProviderContract.Uris.FORECASTS, cityKey), projection, null, null, null);
    }

    public static Cursor getAggregateDataForId(Context context, String cityKey, String[] projection) {
        // AlertsNotificationReceiver reads both City_ and Alert_ columns from this URI for one
        // city.
        return context.getContentResolver().query(
                Uri.withAppendedPath(WeatherProviderContract.Uris.AGGREGATES, cityKey), projection, null, null, null);
    }

    // Weather Update Requests
    public static Uri insertCityData(Context context, ContentValues values) {
        // Returns the URI of the new row as reported by the provider, or null when the provider
        // gives none.
        return context.getContentResolver().insert(WeatherProviderContract.Uris.CITIES, values);
    }

    public static Uri insertConditionData(Context context, ContentValues values) {
        return context.getContentResolver().insert(WeatherProviderContract.Uris.CONDITIONS, values);
    }

    public static Uri insertForecastData(Context context, ContentValues values) {
        return context.getContentResolver().insert(WeatherProviderContract.Uris.FORECASTS, values);
    }

    public static Uri insertAlertData(Context context, ContentValues values) {
        return context.getContentResolver().insert(WeatherProviderContract.Uris.ALERTS, values);
    }

    public static int updateCityWithId(Context context, String cityKey, ContentValues values) {
        // Only the columns present in values are changed. The return value is the number of rows
        // updated, so 0 means no city has that key.
        return context.getContentResolver().update(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CITIES, cityKey), values, null, null);
    }

    //returns true if the provider returned a result for the update call
    public static boolean updateWeatherForCity(Context context, String cityKey) {
        // The method name routes the request and cityKey travels as the call argument. Only
        // whether a Bundle came back counts; its contents are ignored.
        return context.getContentResolver().call(WeatherProviderContract.Uris.CITIES, "update_city_weather",
                cityKey, null) != null;
    }

    //returns true if the provider returned a result for the update call
    public static boolean updateCityName(Context context, String cityKey) {
        // LocaleChangedReceiver calls this right after updateWeatherForCity for the same key.
        return context.getContentResolver().call(WeatherProviderContract.Uris.CITIES, "update_city_data",
                cityKey, null) != null;
    }

    public static int deleteCityWithId(Context context, String cityKey) {
        // Returns the number of rows removed, so 0 means nothing matched the key.
        return context.getContentResolver().delete(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CITIES, cityKey), null, null);
    }

    public static int deleteConditionWithId(Context context, String cityKey) {
        return context.getContentResolver().delete(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CONDITIONS, cityKey), null, null);
    }

    public static int deleteForecastWithId(Context context, String cityKey) {
        return context.getContentResolver().delete(
                Uri.withAppendedPath(WeatherProviderContract.Uris.FORECASTS, cityKey), null, null);
    }

    public static int deleteAlertWithId(Context context, String cityKey) {
        return context.getContentResolver().delete(
                Uri.withAppendedPath(WeatherProviderContract.Uris.ALERTS, cityKey), null, null);
    }

    public static int deleteStatsData(Context context, String selection, String[] selectionArgs) {
        // Unlike the per-city deletes, this removes statistics rows by the caller's selection and
        // returns the count removed.
        return context.getContentResolver().delete(WeatherProviderContract.Uris.STATS, selection, selectionArgs);
    }

    //Geolocation access configuration

    /**
     * Reads the reasons bundle for the "location access" permission in the application data provider
     * @param context context
     * @return Bundle containing info for displaying proper reason strings in permission request dialogs
     */
    public static Bundle getReasonsBundle(Context context) {
        // The result may be null when the provider returns no Bundle, so callers must check it.
        return context.getContentResolver().call(
                WeatherProviderContract.Uris.CITIES, "location_get_reasons_bundle", null, null);
    }

    /**
     * Requests the "location access" permission in the application data provider for the given client
     * @param context context
     * @return true if the permission has been successfully granted, false when denied
     */
    public static boolean requestAccess(Context context, String clientId, Bundle... extras) {
        // Only the first vararg is forwarded and any others are ignored. Calling with no extras
        // sends a null Bundle.
        Bundle bundle = extras.length > 0 ? extras[0] : null;
        Bundle ret = context.getContentResolver().call(
                WeatherProviderContract.Uris.CITIES, "location_access_request", clientId, bundle);

        // A null reply and a reply without the key both give false, because Bundle.getBoolean
        // defaults to false.
        return ret != null ? ret.getBoolean("location_tracking_state") : false;
    }

    /**
     * Removes any permissions granted to the given client
     * @return the tracking state reported by the provider, false if it returned nothing
     */
    public static boolean removeAccess(Context context, String clientId) {
        Bundle bundle = context.getContentResolver().call(
                WeatherProviderContract.Uris.CITIES, "location_access_remove", clientId, null);

        // Reads the same result key as requestAccess, with the same false default when no Bundle
        // comes back.
        return bundle != null ? bundle.getBoolean("location_tracking_state") : false;
    }

    /**
     * Reads the status of the "location access" permission in the application data provider for the given client
     * @param context context
     * @return true if the "tracking" permission is granted for the given client, false when denied
     */
    public static boolean readAccessState(Context context, String clientId) {
        Bundle bundle = context.getContentResolver().call(
                WeatherProviderContract.Uris.CITIES, "location_access_state", clientId, null);

        return bundle != null ? bundle.getBoolean("location_tracking_state") : false;
    }

    public static boolean canReadLocationData(Context context, String clientId) {
        // Asks a different provider method than readAccessState but reads the same
        // "location_tracking_state" key, again defaulting to false.
        Bundle bundle = context.getContentResolver().call(
                WeatherProviderContract.Uris.CITIES, "location_can_read_data", clientId, null);

       return bundle != null ? bundle.getBoolean("location_tracking_state") : false;
    }

    /**
     * Launches the Xperia Weather internal activity for requesting "location access".
     * @param context context
     * @param requestCode request Code
     * @param extras extras for reason string customization.
     * @param broadcastComponentNames component names of the caller, passed along when not started from an Activity
     */
    public static void enableTracking(Context context, int requestCode, Bundle extras, ComponentName... broadcastComponentNames){

        // An explicit intent to RequestPermissionsActivity. When extras are given, they are copied
        // onto it to customize the reason strings.
        Intent launcherIntent = new Intent(context, RequestPermissionsActivity.class);
        if (extras != null) {
            launcherIntent.putExtras(extras);
        }
        // From an Activity, the result returns to that activity's onActivityResult under
        // requestCode. Other contexts get no result, so requestCode is not used on that path.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(launcherIntent, requestCode);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as a service or receiver.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole array is stored as a Parcelable array extra, but only when its first entry
            // is non-null. For example, enableTracking(appContext, 0, null) passes no names and
            // sets no extra.
            if (broadcastComponentNames.length > 0 && broadcastComponentNames[0] != null) {
                launcherIntent.putExtra("extra_caller_component_name", broadcastComponentNames);
            }
            context.startActivity(launcherIntent);
        }
    }
}
