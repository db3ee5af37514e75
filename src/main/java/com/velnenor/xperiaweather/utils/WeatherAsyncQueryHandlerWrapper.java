/*
 * Runs queries and deletes on the weather content provider through AsyncQueryHandler, so the
 * provider work happens off the calling thread, and forwards every completion to one Callback.
 * Each public request method builds a selection on a city key column and tags the request with a
 * Callback token. The framework later calls the matching on*Complete override, which passes the
 * result to the Callback. One Callback, fixed at construction, receives the results of all
 * requests.
 */
package com.velnenor.xperiaweather.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;

public class WeatherAsyncQueryHandlerWrapper extends AsyncQueryHandler {

    /**
     * Must be non-null, because every completion override calls it without a check.
     */
    private final Callback mCallback;

    public WeatherAsyncQueryHandlerWrapper(ContentResolver cr, Callback callback) {
        super(cr);
        mCallback = callback;
    }

    /**
     * The result always reaches onAlertQueryComplete, even when it is empty, because
     * onQueryComplete does not filter the alert token by row count.
     */
    public void queryAlerts(String cityKey) {
        Uri uri = WeatherProviderContract.Uris.ALERTS;
        String selection = "Alert_City_Key = ?";
        String[] selectionArgs = { cityKey };
        String[] projection = { "Alert_City_Key" };
        startQuery(Callback.TOKEN_QUERY_ALERTS, null, uri, projection, selection, selectionArgs,
                null);
    }

    /**
     * Finds the city flagged as the current location, where the column holds 1, and returns only
     * its City_Key.
     */
    public void queryCities() {
        Uri uri = WeatherProviderContract.Uris.CITIES;
        String selection = "City_IsCurrentLocation = ?";
        String[] selectionArgs = new String[] { "1" };
        String[] projection = { "City_Key" };
        startQuery(Callback.TOKEN_QUERY_CITIES, null, uri, projection, selection, selectionArgs,
                null);
    }

    public void deleteCity(String cityKey) {
        Uri uri = WeatherProviderContract.Uris.CITIES;
        String selection = "City_Key = ?";
        String[] selectionArgs = { cityKey };
        startDelete(Callback.TOKEN_CITY_DELETE, null, uri, selection, selectionArgs);
    }

    public void deleteConditions(String cityKey) {
        Uri uri = WeatherProviderContract.Uris.CONDITIONS;
        String selection = "Condition_City_Key = ?";
        String[] selectionArgs = { cityKey };
        startDelete(Callback.TOKEN_CONDITION_DELETE, null, uri, selection, selectionArgs);
    }

    public void deleteAlerts(String cityKey) {
        Uri uri = WeatherProviderContract.Uris.ALERTS;
        String selection = "Alert_City_Key = ?";
        String[] selectionArgs = { cityKey };
        startDelete(Callback.TOKEN_ALERT_DELETE, null, uri, selection, selectionArgs);
    }

    /**
     * Issues separate asynchronous delete requests for the city row and for its alert and
     * condition rows. No transaction joins them, so each one completes on its own and calls
     * onDeleteComplete separately.
     */
    public void deleteCityCompletely(String cityKey) {
        deleteCity(cityKey);
        deleteAlerts(cityKey);
        deleteConditions(cityKey);
        deleteConditions(cityKey);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);

        // A null cursor produces no callback at all, so callers must not wait for one.
        if (cursor == null) {
            return;
        }

        if (token == Callback.TOKEN_QUERY_ALERTS) {
            mCallback.onAlertQueryComplete(cursor);
        } else if (token == Callback.TOKEN_QUERY_CITIES) {
            // An empty current-location result is dropped here, so the Callback cannot tell
            // whether no city is flagged or the query has not finished.
            if (cursor.getCount() > 0) {
                // This class does not close the cursor, so the Callback takes ownership of it.
                mCallback.onQueryComplete(cursor);
            } else {
                cursor.close();
            }
        } else {
            mCallback.onQueryComplete(cursor);
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);
        // The token, cookie and returned Uri are discarded, so the Callback cannot tell which
        // insert finished; nothing in this class starts an insert.
        mCallback.onInsertComplete();
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        // The deleted-row count and the token are discarded, so every delete request ends in the
        // same bare call.
        mCallback.onDeleteComplete();
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);
        mCallback.onUpdateComplete();
    }

    /**
     * Implementers override only the methods they need, since each one has an empty default; the
     * constants also serve as request tokens.
     */
    public interface Callback {

        static final int TOKEN_QUERY_CITIES = 2;

        /**
         * Only the city key is projected; the result is used to detect
         * if an alert exists for a given cityKey.
         */
        static final int TOKEN_QUERY_ALERTS = 1;

        /**
         * The three delete tokens share one value, and onDeleteComplete ignores the token, so
         * nothing here depends on them differing.
         */
        static final int TOKEN_CITY_DELETE = 3;

        static final int TOKEN_ALERT_DELETE = 3;

        static final int TOKEN_CONDITION_DELETE = 3;

        default void onQueryComplete(Cursor cursor) { }

        default void onInsertComplete() { }

        default void onDeleteComplete() { }

        default void onUpdateComplete() { }

        default void onAlertQueryComplete(Cursor cursor) { }

    }
}
