/*
 * Serves the weather tables from a local SQLite database, obtained through DatabaseFactory, as one
 * process-wide instance. Reads build queries with SQLiteQueryBuilder, either on a single table or
 * on the aggregates join of cities with conditions, alerts, forecasts and a per-city temperature
 * average. Before a keyed read, update or delete, the key "0" is swapped for the key of the city
 * flagged as current location, but only when the caller passes the LocationHelper checks. Updates
 * and single-row deletes share generateWhere to pick each table's key column.
 */
package com.velnenor.xperiaweather.provider.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.velnenor.xperiaweather.provider.location.LocationHelper;

/**
 * Default database access for saved weather data.
 */
class DatabaseAccess implements DataAccess {

    /**
     * The package context.
     */
    private Context mContext;

    /**
     * Singleton instance of the database access.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseAccess INSTANCE = null;

    /**
     * Get access to an instance of database access.
     * @param context Context
     * @return DatabaseAccess
     */
    public static synchronized DatabaseAccess getInstance(Context context) {
        // Created lazily under the class lock; the first caller's context is the one kept, and
        // later contexts are ignored.
        if (INSTANCE == null) {
            INSTANCE = new DatabaseAccess(context);
        }
        return INSTANCE;
    }

    /**
     * Private constructor for singleton access.
     * @param context Context
     */
    private DatabaseAccess(Context context) {
        // Keeping the application context lets the static instance outlive any Activity or Service
        // that asked for it without holding on to it.
        mContext = context.getApplicationContext();
    }

    /**
     * Get Row by id and projection for any of the weather tables.
     * @param table String
     * @param projection  String[]
     * @param id  String
     * @return Cursor with the data
     */
    @Override
    public Cursor getRow(String table, String[] projection, String id) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor;
        SQLiteDatabase db = DatabaseFactory.getReadableDatabase(mContext);
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = null;

        // Each table keys on its own column, with the condition and alert tables using prefixed
        // names; an unknown table throws before any query runs.
        switch (table) {
            case "cities":
                qb.setTables(table);
                qb.appendWhere("City_Key=");
                break;
            case "stats":
                qb.setTables(table);
                qb.appendWhere("City_Key=");
                break;
            case "conditions":
                qb.setTables(table);
                qb.appendWhere("Condition_City_Key=");
                break;
            case "forecasts":
                qb.setTables(table);
                qb.appendWhere("City_Key=");
                break;
            case "alerts":
                qb.setTables(table);
                qb.appendWhere("Alert_City_Key=");
                break;
            case "aggregates":
                // Every city is kept even without conditions, alerts or forecasts, and the derived
                // average table adds two averaged temperature columns per city; the filter is on
                // Condition_City_Key, so a city with no conditions row never matches here.
                qb.setTables("cities LEFT OUTER JOIN conditions ON (cities.City_Key=conditions.Condition_City_Key) LEFT OUTER JOIN alerts ON (cities.City_Key=alerts.Alert_City_Key) LEFT OUTER JOIN forecasts ON (cities.City_Key=forecasts.City_Key)LEFT OUTER JOIN (SELECT AVG(Forecast_Temperature_Minimum_Value_Imperial + Forecast_Temperature_Maximum_Value_Imperial) AS Aggregate_Average_Temperature_Imperial, AVG(Forecast_Temperature_Minimum_Value + Forecast_Temperature_Maximum_Value) AS Aggregate_Average_Temperature_Metric, f1.City_Key FROM forecasts f1 GROUP BY f1.City_Key) average ON (cities.City_Key=average.City_Key)");
                qb.appendWhere("Condition_City_Key=");
                // Grouping by city collapses the many rows produced by the forecast join into one
                // row per city.
                groupBy = "cities.City_Key";
                // For a city with no forecasts MIN yields null and COALESCE falls back to 1=1,
                // which is true, so that group is still returned.
                having = "COALESCE(MIN(forecasts._id), 1=1)";
                break;
            default:
                throw new IllegalArgumentException("Unsupported table " + table);
        }

        // Exchange id for current location
        qb.appendWhereEscapeString(String.valueOf(exchangeCurrentLocationIdForReadId(id)));

        // The only filter is the key clause above, appended as an escaped quoted literal; for
        // example, table cities, id "0", a permitted caller and current-location key 7 give
        // City_Key='7'. The caller must close the returned cursor.
        cursor = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                sortOrder);

        return cursor;
    }

    /**
     * Get rows from the database.
     * @param table String
     * @param projection  String[]
     * @param selection  String
     * @param where  String[]
     * @param order  String
     * @return Cursor with the data
     */
    @Override
    public Cursor getRows(String table, String[] projection, String selection, String[] where, String order) {
        Cursor cursor;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = DatabaseFactory.getReadableDatabase(mContext);
        String groupBy = null;
        String having = null;

        // The aggregates name maps to the same join, grouping and HAVING as in getRow; any other
        // name is used directly as the table, without checking it.
        if ("aggregates".equals(table)) {
            qb.setTables("cities LEFT OUTER JOIN conditions ON (cities.City_Key=conditions.Condition_City_Key) LEFT OUTER JOIN alerts ON (cities.City_Key=alerts.Alert_City_Key) LEFT OUTER JOIN forecasts ON (cities.City_Key=forecasts.City_Key)LEFT OUTER JOIN (SELECT AVG(Forecast_Temperature_Minimum_Value_Imperial + Forecast_Temperature_Maximum_Value_Imperial) AS Aggregate_Average_Temperature_Imperial, AVG(Forecast_Temperature_Minimum_Value + Forecast_Temperature_Maximum_Value) AS Aggregate_Average_Temperature_Metric, f1.City_Key FROM forecasts f1 GROUP BY f1.City_Key) average ON (cities.City_Key=average.City_Key)");
            groupBy = "cities.City_Key";
            having = "COALESCE(MIN(forecasts._id), 1=1)";
        } else {
            qb.setTables(table);
        }

        // Exchange current location with id's
        if (("aggregates".equals(table) || "cities".equals(table)) && where != null && where.length !=0) {
            final String firstWhere = where[0];
            // Update in selection args and order
            where[0] = exchangeCurrentLocationIdForReadId(firstWhere);
            if (order != null && !firstWhere.equals(where[0])) {
                // When the swap happened, the first occurrence of the old key in the order text is
                // replaced too; for example, where[0] "0" becoming "12" turns order "City_Key=0"
                // into "City_Key=12".
                order = order.replaceFirst(firstWhere, where[0]);
            }
        }

        cursor = qb.query(
                db,
                projection,
                selection,
                where,
                groupBy,
                having,
                order);
        return cursor;
    }

    @Override
    public long saveRow(String table, ContentValues values) {
        SQLiteDatabase db = DatabaseFactory.getWritableDatabase(mContext);
        // A row that clashes with an existing unique or primary key replaces it; the result is the
        // new row id, or -1 when the insert fails.
        return db.insertWithOnConflict(table, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public int changeRow(String table, ContentValues values, String id) {
        SQLiteDatabase db = DatabaseFactory.getReadableDatabase(mContext);
        // The key column comes from generateWhere and the key is bound as an argument, so
        // "aggregates" is rejected here; the result is the number of rows updated.
        return db.update(table, values, generateWhere(table), new String[] { exchangeCurrentLocationIdForReadId(id) });
    }

    @Override
    public int removeRow(String table, String id) {
        SQLiteDatabase db = DatabaseFactory.getReadableDatabase(mContext);
        return db.delete(table, generateWhere(table), new String[] { exchangeCurrentLocationIdForReadId(id) });
    }

    @Override
    public int removeRows(String table, String where, String[] whereArgs) {
        SQLiteDatabase db = DatabaseFactory.getWritableDatabase(mContext);
        // The caller's clause is passed through unchanged, with no current-location swap.
        return db.delete(table, where, whereArgs);
    }

    /**
     * Returns, as text, the City_Key of the first row whose City_IsCurrentLocation is 1 when
     * checkIsCurrentAndAllowed accepts the id; otherwise, or when no such row exists, the id comes
     * back unchanged.
     */
    private String exchangeCurrentLocationIdForReadId(String id) {

        if (checkIsCurrentAndAllowed(id)) {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            SQLiteDatabase db = DatabaseFactory.getReadableDatabase(mContext);
            qb.setTables("cities");
            qb.appendWhere("City_IsCurrentLocation" + "="
                    + 1);

            // try-with-resources closes this lookup cursor on every path, including the early
            // return.
            try (Cursor cursor = qb.query(
                    db,
                    new String[] { "City_Key" },
                    null,
                    null,
                    null,
                    null,
                    null)) {

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            int val = cursor.getInt(cursor
                                    .getColumnIndex("City_Key"));
                            return Integer.toString(val);
                        }
                    }
                }
            }
        }
        return id;
    }

    /**
     * True only for the id "0", and then only if the caller has location permission and its
     * package is allowed, or LocationHelper reports the owner.
     */
    private boolean checkIsCurrentAndAllowed(String id) {
        boolean hasPermission;
        boolean isCurrent = "0".equals(id);
        if (!isCurrent) {
            hasPermission = false;
        } else  {
            hasPermission = (LocationHelper.getInstance(mContext).checkCallerHasPermission() &&
                    LocationHelper.getInstance(mContext).isAccessAllowedForPackage(mContext, null))
                    || (LocationHelper.getInstance(mContext).isOwner());
        }
        return hasPermission;
    }

    /**
     * Builds a one-placeholder clause on the table's key column; the aggregates join and unknown
     * names throw IllegalArgumentException.
     */
    private String generateWhere(String table) {

        String where;

        switch (table) {
            case "cities":
            case "stats":
                where = "City_Key" + " = ?";
                break;
            case "conditions":
                where = "Condition_City_Key" + " = ?";
                break;
            case "forecasts":
                where = "City_Key" + " = ?";
                break;
            case "alerts":
                where = "Alert_City_Key" + " = ?";
                break;
            default:
                throw new IllegalArgumentException("Unsupported table " + table);
        }
        return where;
    }

}
