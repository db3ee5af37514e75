package com.velnenor.xperiaweather.provider.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.velnenor.xperiaweather.provider.database.DataAccessFactory;
import com.velnenor.xperiaweather.provider.database.DatabaseFactory;
import com.velnenor.xperiaweather.provider.jobs.CityNameUpdateTask;
import com.velnenor.xperiaweather.provider.jobs.SchedulingManager;
import com.velnenor.xperiaweather.provider.location.LocationHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Content provider that can be used to interact with the weather database.
 */
public class WeatherProvider extends ContentProvider {

    /**
     * Context that can be used on this provider.
     */
    private Context mContext;

    private ContentResolver mResolver;

    /**
     * URL matcher used for identifying URIs.
     */
    private UriMatcher mUrlMatcher;

    /**
     * Called when the content provider is created.
     *
     * @return always <code>true</code>
     */
    @Override
    public boolean onCreate() {
        if (getContext() == null) throw new RuntimeException("Context is null something is terribly wrong");
        mContext = getContext();
        mContext = new ContextWrapper(mContext);
        mResolver = mContext.getContentResolver();
        // Match codes: 1 = single item, 2 = list, 3 = search
        mUrlMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "cities", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "cities/*", 1);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "forecasts", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "forecasts/*", 1);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "alerts", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "alerts/*", 1);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "conditions", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "conditions/*", 1);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "aggregates", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "aggregates/*", 1);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "search", 3);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "stats", 2);
        mUrlMatcher.addURI("com.velnenor.xperiaweather.provider", "stats/*", 1);
        registerObservers();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getLocationManager();
            }
        }, 2000);
        return true;
    }

    /**
     * Registers the observers for the cities URI.
     * Observers are: {@link SchedulingManager}
     */
    public void registerObservers() {
        SchedulingManager manager = new SchedulingManager(mContext);
        manager.registerForChanges(WeatherProviderContract.Uris.CITIES);
    }

    /**
     * Initializes the {@link LocationHelper}, even if this is not used.
     * @return the location manager
     */
    public LocationHelper getLocationManager() {
        return LocationHelper.getInstance(mContext);
    }

    /**
     * Queries either a single data item or multiple data items.
     *
     * @param uri           An URI identifying the table and selected data item or data items.
     * @param projection    The list of columns to return.
     * @param selection     Conditioning where data items are selected from.
     * @param selectionArgs Arguments that can be used as part of the conditioning for data items.
     * @param sortOrder     Order that the resulting matrix is returned in.
     *
     * @return                              A cursor that can be used to read the resulting data
     *         matrix.
     * @throws IllegalArgumentException If the URI is unknown.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        Cursor cursor;
        String tableName = uri.getPathSegments().get(0);

        switch (mUrlMatcher.match(uri)) {
        case 1:
            String rowId = uri.getPathSegments().get(1);
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRow(tableName, projection, rowId);
            if (!"stats".equals(tableName) && cursor.moveToFirst()) {
                Uri tempUri =
                        Uri.parse(uri.toString()
                                .substring(0, uri.toString().lastIndexOf('/')));
                updateStats(tempUri, rowId, projection, WeatherProviderUtils.SQLStatement.QUERY.toString());
            }
            break;
        case 2:
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRows(tableName, projection, selection,
                    selectionArgs, sortOrder);
            if (cursor.moveToFirst()) {
                String cityId = null;
                switch (tableName) {
                case "cities":
                    cityId = "City_Key";
                    break;
                case "forecasts":
                    cityId = "City_Key";
                    break;
                case "alerts":
                    cityId = "Alert_City_Key";
                    break;
                case "conditions":
                    cityId = "Condition_City_Key";
                    break;
                default:
                    break;
                }
                if (cityId == null) {
                    break;
                }
                String[] cityProjection = {cityId};

                try (Cursor tempCursor = DataAccessFactory.getDataAccessObject(mContext,
                        DataAccessFactory.AccessType.DATABASE).getRows(tableName, cityProjection,
                        selection, selectionArgs, sortOrder)) {
                    if (tempCursor.moveToFirst()) {
                        do {
                            updateStats(uri, tempCursor.getString(tempCursor.getColumnIndex(cityId)),
                                    projection, WeatherProviderUtils.SQLStatement.QUERY.toString());
                        } while (tempCursor.moveToNext());
                    }
                }
            }
            break;
        case 3:
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.RETROFIT).getRows(tableName, projection,
                    selection, selectionArgs, sortOrder);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(mResolver, uri);
        return cursor;
    }

    /**
     * Saves the selected data item into the database.
     *
     * @param uri    An URI identifying the table and selected data item or data items.
     * @param values Values for injecting into the selected row.
     *
     * @return The URI for the saved data item.
     * @throws IllegalArgumentException If the table may not be written or the URI is unknown.
     * @throws SQLException             If the row could not be inserted.
     */
    @SuppressWarnings("resource")
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        long id;
        List<String> pathSegments = uri.getPathSegments();
        String path = pathSegments.get(0);
        Cursor cursor;
        String cityKey = "";
        boolean isCurrentLoc = false;
        if ("stats".equals(path)) {
            throw new IllegalArgumentException("Operation is not allowed for table: " + path);
        }
        if (mUrlMatcher.match(uri) != 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        id = DataAccessFactory.getDataAccessObject(mContext, DataAccessFactory.AccessType.DATABASE)
                .saveRow(path, values);

        if (id < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        Uri builtUri = Uri.EMPTY;
        switch (path) {
        case "cities":
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRows(path,
                    new String[]{"City_Key"}, "rowID = " + id,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityKey = cursor.getString(cursor.getColumnIndex("City_Key"));
                builtUri = Uri.withAppendedPath(uri, cityKey);
                isCurrentLoc = isDataForCurrentLocation(cityKey);
            }
            cursor.close();
            break;

        case "forecasts":
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRows(path,
                    new String[]{"City_Key"}, BaseColumns._ID + " = " + id,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityKey = cursor.getString(cursor.getColumnIndex("City_Key"));
                builtUri = Uri.withAppendedPath(uri, cityKey);
                isCurrentLoc = isDataForCurrentLocation(cityKey);
            }
            cursor.close();
            break;

        case "conditions":
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRows(
                    path, new String[]{"Condition_City_Key"},
                    "rowID = " + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityKey = cursor.getString(cursor.getColumnIndex("Condition_City_Key"));
                builtUri = Uri.withAppendedPath(uri, cityKey);
                isCurrentLoc = isDataForCurrentLocation(cityKey);
            }
            cursor.close();
            break;

        case "alerts":
            cursor = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).getRows(
                    path, new String[]{"Alert_City_Key"},
                    BaseColumns._ID + " = " + id, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                cityKey = cursor.getString(cursor.getColumnIndex("Alert_City_Key"));
                builtUri = Uri.withAppendedPath(uri, cityKey);
                isCurrentLoc = isDataForCurrentLocation(cityKey);
            }
            cursor.close();
            break;

        default:
            throw new IllegalArgumentException("Unknown path: " + path);
        }

        if (!TextUtils.isEmpty(cityKey)) {
            updateStats(uri, cityKey, null, WeatherProviderUtils.SQLStatement.INSERT.toString());
            notifyContentChange(builtUri, isCurrentLoc);
        }
        return builtUri;
    }

    /**
     * This method checks if data is for current location.
     *
     * @param cityKey key of the city
     * @return true if data is for current location, else false.
     */
    private boolean isDataForCurrentLocation(final String cityKey) {
        boolean isForCurrentLocation = false;
        try (Cursor cursor = DataAccessFactory.getDataAccessObject(mContext,
                DataAccessFactory.AccessType.DATABASE).getRow("cities",
                new String[]{"City_Key", "City_IsCurrentLocation"},
                cityKey)) {
            if (cursor.moveToFirst()) {
                isForCurrentLocation = String.valueOf(1).equals(
                        cursor.getString(cursor.getColumnIndex("City_IsCurrentLocation")))
                        || String.valueOf(true).equals(
                        cursor.getString(cursor.getColumnIndex("City_IsCurrentLocation")));
            }
        }
        return isForCurrentLocation;
    }

    /**
     * Updates the selected data item.
     *
     * @param uri           An URI identifying the table and selected data item or data items.
     * @param values        Values for injecting into the selected data item.
     * @param selection     Conditioning where data items are selected from.
     * @param selectionArgs Arguments that can be used as part of the conditioning for data items.
     *
     * @return The number of updated data items.
     * @throws IllegalArgumentException      If the URI is unknown.
     * @throws UnsupportedOperationException If multiple data items are to be updated.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        int updateCount = 0;
        String tablePath = uri.getPathSegments().get(0);
        boolean isCurrentLoc;

        switch (mUrlMatcher.match(uri)) {
        case 1:
            String rowId = uri.getPathSegments().get(1);
            isCurrentLoc = isDataForCurrentLocation(rowId);
            updateCount = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).changeRow(tablePath, values, rowId);
            if (!"stats".equals(tablePath) && updateCount > 0) {
                Uri tempUri = Uri.parse(uri.toString()
                        .substring(0, uri.toString().lastIndexOf('/')));
                updateStats(tempUri, rowId, null, WeatherProviderUtils.SQLStatement.UPDATE.toString());
            }
            notifyContentChange(uri, isCurrentLoc);
            break;

        case 2:
            throw new UnsupportedOperationException(
                    "Updating multiple data is not yet supported");

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return updateCount;
    }

    /**
     * Deletes a data item or data items from the database.
     *
     * @param uri           An URI identifying the table and selected data item or data items.
     * @param selection     Conditioning where data items are selected from.
     * @param selectionArgs Arguments that can be used as part of the conditioning for data items.
     *
     * @return The number of deleted items.
     * @throws IllegalArgumentException If the URI is unknown.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        int deletedItems;
        String tablePath = uri.getPathSegments().get(0);
        boolean isCurrentLoc;

        switch (mUrlMatcher.match(uri)) {
        case 1:
            String rowId = uri.getPathSegments().get(1);
            isCurrentLoc = isDataForCurrentLocation(rowId);
            deletedItems = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).removeRow(tablePath, rowId);
            if (!"stats".equals(tablePath) && deletedItems > 0) {
                updateStats(uri, rowId, null, WeatherProviderUtils.SQLStatement.DELETE.toString());
            }
            notifyContentChange(uri, isCurrentLoc);
            break;

        case 2:
            deletedItems = DataAccessFactory.getDataAccessObject(mContext,
                    DataAccessFactory.AccessType.DATABASE).removeRows(tablePath, selection,
                    selectionArgs);
            if (deletedItems > 0) {
                notifyContentChange(uri, false);
            }
            break;

        default:
            throw new IllegalArgumentException("Cannot delete from URI: " + uri);
        }
        return deletedItems;
    }

    /**
     * Returns the type of the data that the URI contains.
     *
     * @param uri An URI identifying the table and selected data item or data items.
     *
     * @return The type of the data selected by the URI.
     * @throws IllegalArgumentException If the URI is unknown.
     */
    @Override
    public String getType(final Uri uri) {
        String mimeType;
        String table = uri.getPathSegments().get(0);

        switch (mUrlMatcher.match(uri)) {
        case 2:
            mimeType = "vnd.android.cursor.dir/vnd.sony.weather/" + table;
            break;

        case 1:
            mimeType = "vnd.android.cursor.item/vnd.sony.weather/" + table;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI");
        }
        return mimeType;
    }

    /**
     * Gives special types of requests to the provider.
     *
     * @param method Request method name.
     * @param arg    Non-standard parameter of the request.
     * @param extras Optional parameters used in the request.
     *
     * @return The results of the request.
     * @throws UnsupportedOperationException If given method is unsupported.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
        case "update_city_weather":

            //Trigger an update job
            SchedulingManager.updateCityWeather(mContext, arg);
            break;

        case "update_city_data":

            //Trigger a city name update
            CityNameUpdateTask task = new CityNameUpdateTask(mContext, arg);
            task.start();
            break;

        case "location_get_reasons_bundle":
            result = getLocationManager().getReasonsBundle();
            break;

        case "location_access_request":
            if (extras != null && extras.containsKey("called_from_settings")) {
                result.putBoolean("called_from_settings", true);
            }
            boolean locationRequest = getLocationManager().requestAccess(arg, result);
            result.putBoolean("location_tracking_state", locationRequest);
            break;

        case "location_access_remove":
            boolean locationRemove = getLocationManager().removeAccessForPackage(arg);
            result.putBoolean("location_tracking_state", locationRemove);
            break;

        case "location_access_state":
            result.putBoolean("location_tracking_state", getLocationManager().isAccessAllowedForPackage(mContext, arg));
            break;

        case "location_can_read_data":
            result.putBoolean("location_tracking_state", getLocationManager().canReadData());
            break;

        default:
            throw new UnsupportedOperationException(method + " not supported on " + getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Broadcasts change event on given URI.
     *
     * @param uri URI of the content to broadcast event about
     * @param isForCurrentLoc whether the data belongs to the current location
     */
    private void notifyContentChange(final Uri uri, final boolean isForCurrentLoc) {
        String path = uri.getPathSegments().get(0);

        if (mContext != null) {
            String action =
                    "com.velnenor.xperiaweather.PROVIDER_" + path.toUpperCase();
            Intent intent = new Intent(action);
            String cityKey = null;

            switch (mUrlMatcher.match(uri)) {
            case 1:
                Intent listIntent = new Intent(action);
                mContext.sendBroadcast(listIntent,
                        "com.velnenor.xperiaweather.provider.permission.PROVIDER_DATA_CHANGED");
                Uri lastIdUri = Uri.parse("content://com.velnenor.xperiaweather.provider/"
                        + uri.getPathSegments().get(0));
                mResolver.notifyChange(lastIdUri, null, false);
                if (isForCurrentLoc) {
                    Intent currentLocIntent = new Intent(action);
                    currentLocIntent.putExtra("id", "0");
                    Uri currentLocUri = Uri.parse("content://com.velnenor.xperiaweather.provider/"
                            + uri.getPathSegments().get(0) + "/0");
                    mResolver.notifyChange(currentLocUri, null, false);
                    mContext.sendBroadcast(currentLocIntent,
                            "com.velnenor.xperiaweather.provider.permission.PROVIDER_DATA_CHANGED");
                }
                cityKey = uri.getPathSegments().get(1);
                intent.putExtra("id", cityKey);
                break;
            default:
                break;
            }
            mResolver.notifyChange(uri, null, false);
            mContext.sendBroadcast(intent, "com.velnenor.xperiaweather.provider.permission.PROVIDER_DATA_CHANGED");

            switch (path) {
            case "cities":
            case "alerts":
            case "forecasts":
            case "conditions":
                Uri aggregatesUri = cityKey != null ? Uri.withAppendedPath(WeatherProviderContract.Uris.AGGREGATES, cityKey) :
                        WeatherProviderContract.Uris.AGGREGATES;
                notifyContentChange(aggregatesUri, isForCurrentLoc);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Updates the stats table that how many times a query has been done by
     * client application.
     *
     * @param uri       The uri that is called.
     * @param cityKey   The city key for which the query is done.
     * @param projection The fields projected.
     * @param sqlStatement The SQL Statement that is used in the query.
     */
    private synchronized void updateStats(Uri uri, String cityKey, String[] projection, String sqlStatement) {
        String projectionString = projection != null ? Arrays.toString(projection) : "NULL";
        String callerPackageName = mContext.getPackageManager().
                getNameForUid(Binder.getCallingUid());
        ContentValues values = new ContentValues();

        try (Cursor cursor = DataAccessFactory.getDataAccessObject(mContext,
                DataAccessFactory.AccessType.DATABASE).getRows("stats",
                new String[]{},
                "City_Key =? AND CallersPackagename =? AND UsedUri =? AND + Projection =? AND SQLStatement=?",
                new String[]{
                        cityKey,
                        callerPackageName,
                        uri.toString(),
                        projectionString,
                        sqlStatement},
                null)) {
            values.put("SQLStatement", sqlStatement);
            values.put("LastUsedTimestamp", System.currentTimeMillis() / 1000);

            if (cursor.getCount() == 0) {
                values.put("City_Key", cityKey);
                values.put("CallersPackagename", callerPackageName);
                values.put("UsedUri", uri.toString());
                values.put("Projection", projectionString);

                DataAccessFactory.getDataAccessObject(mContext,
                        DataAccessFactory.AccessType.DATABASE).saveRow("stats", values);
            } else {
                cursor.moveToFirst();
                values.put("NumberOfUsages", cursor.getInt(
                        cursor.getColumnIndex("NumberOfUsages")) + 1);

                DatabaseFactory.getReadableDatabase(mContext).update("stats", values,
                        "City_Key =? AND CallersPackagename =? AND UsedUri =? AND + Projection =? AND SQLStatement=?",
                        new String[]{
                                cityKey,
                                callerPackageName,
                                uri.toString(),
                                projectionString,
                                sqlStatement});
            }
        }
    }
}
