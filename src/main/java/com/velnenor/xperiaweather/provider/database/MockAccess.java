/*
 * Serves weather data for four tables (cities, forecasts, alerts, conditions) from JSON raw
 * resources. Each table is loaded once into an in-memory MatrixCursor when the single shared
 * instance is built. Reads either hand back a whole table cursor or build a fresh one-row cursor
 * for one id, and any other item type is answered from a cursor that joins the four tables row by
 * row. Because the table cursors are shared, every method that walks one first rewinds it to
 * before the first row.
 */
package com.velnenor.xperiaweather.provider.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velnenor.xperiaweather.provider.R;

import fetchers.parsers.JSONConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import provider.model.schema.Alert;
import provider.model.schema.City;
import provider.model.schema.Condition;
import provider.model.schema.Forecast;

/**
 * <p>Access to the local JSON data.</p>
 */

// load mock data from resource file and assist with mimic access to provider data
class MockAccess implements DataAccess {

    /**
     * Created lazily by getInstance and kept for the life of the process; it holds only the
     * application context, not the caller's.
     */
    @SuppressLint("StaticFieldLeak") private static MockAccess INSTANCE = null;

    private Context mContext;

    /**
     * Filled once in the constructor and null if a resource failed to load or was empty; getRows
     * returns these same objects, so their position is shared with callers.
     */
    private MatrixCursor mCityData;
    private MatrixCursor mForecastData;
    private MatrixCursor mAlertData;
    private MatrixCursor mConditionData;

    /**
     * Reads the whole resource in one read sized by available(), decodes it with the platform
     * default charset and lets JSONConverter turn it into a cursor with the given columns. Returns
     * null when the read yields no bytes or an IOException occurs, and the stream is closed in
     * every case.
     */
    private MatrixCursor loadDataFromJSON(Context context, int resourceID, Class clazz,
            String[] columns) {
        MatrixCursor data = null;

        InputStream input = context.getResources().openRawResource(resourceID);
        try {
            byte[] buffer = new byte[input.available()];
            int r = input.read(buffer);
            if (r > 0) {
                data = JSONConverter.jsonStringToCursor(clazz, new String(buffer), columns, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * All four tables are parsed here, so the first getInstance call pays for all resource
     * loading.
     */
    private MockAccess(Context context) {
        mContext = context.getApplicationContext();
        mCityData =
                loadDataFromJSON(mContext, R.raw.cities, City.class,
                        City.COLUMN_NAMES);
        mForecastData =
                loadDataFromJSON(mContext, R.raw.forecasts, Forecast.class,
                        Forecast.COLUMN_NAMES);
        mAlertData =
                loadDataFromJSON(mContext, R.raw.alerts, Alert.class, Alert.COLUMN_NAMES);
        mConditionData =
                loadDataFromJSON(mContext, R.raw.conditions, Condition.class,
                        Condition.COLUMN_NAMES);
    }

    /**
     * Synchronized so two threads cannot both see INSTANCE as null and build two copies; the
     * context passed on later calls is ignored.
     */
    public static synchronized MockAccess getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MockAccess(context);
        }
        return INSTANCE;
    }

    @Override
    public Cursor getRow(String itemType, String[] projection, String whereArgs) {
        // Each branch returns a new one-row cursor for the given id; a null projection means all
        // columns of that table.
        if ("cities".equals(itemType)) {
            return getItemFromCursorById(mCityData, projection, whereArgs);
        } else if ("forecasts".equals(itemType)) {
            return getItemFromCursorById(mForecastData, projection, whereArgs);
        } else if ("alerts".equals(itemType)) {
            return getItemFromCursorById(mAlertData, projection, whereArgs);
        } else if ("conditions".equals(itemType)) {
            return getItemFromCursorById(mConditionData, projection, whereArgs);
        } else {
            // Any other item type is served from a cursor merging all tables
            return getItemFromCursorById(mergeCursors(), projection, whereArgs);
        }
    }

    /**
     * Projection, selection, arguments and sort order are ignored: the shared table cursor is
     * returned as is, at whatever position it was left.
     */
    @Override
    public Cursor getRows(String itemType, String[] projection, String selections,
            String[] selectionArgs, String sortOrder) {
        if ("cities".equals(itemType)) {
            return mCityData;
        } else if ("forecasts".equals(itemType)) {
            return mForecastData;
        } else if ("alerts".equals(itemType)) {
            return mAlertData;
        } else if ("conditions".equals(itemType)) {
            return mConditionData;
        } else {
            // Any other item type is served from a cursor merging all tables
            return mergeCursors();
        }
    }

    /**
     * Columns are the four tables' columns concatenated in city, forecast, alert, condition order,
     * so a name present in two tables appears twice. Row n joins row n of each table, so three
     * cities and two forecasts give two rows. A new cursor is built on every call.
     */
    private MatrixCursor mergeCursors() {
        ArrayList<String> colNames = new ArrayList<>();
        colNames.addAll(Arrays.asList(mCityData.getColumnNames()));
        colNames.addAll(Arrays.asList(mForecastData.getColumnNames()));
        colNames.addAll(Arrays.asList(mAlertData.getColumnNames()));
        colNames.addAll(Arrays.asList(mConditionData.getColumnNames()));

        MatrixCursor mergedCursor =
                new MatrixCursor(Arrays.copyOf(colNames.toArray(), colNames.size(), String[].class));

        // Rewind all four so the first mergeCursorsData call reads each table's first row.
        mCityData.moveToPosition(-1);
        mForecastData.moveToPosition(-1);
        mAlertData.moveToPosition(-1);
        mConditionData.moveToPosition(-1);

        Collection<String> newRow;

        while ((newRow = mergeCursorsData()) != null) {
            mergedCursor.addRow(newRow.toArray());
        }
        return mergedCursor;
    }

    /**
     * Advances every table by one row and returns their values as strings in column order, or null
     * as soon as any table has no further row; the partly built row is then dropped and the loop
     * in mergeCursors ends.
     */
    private Collection<String> mergeCursorsData() {
        if (!mCityData.moveToNext()) {
            return null;
        }

        ArrayList<String> data = new ArrayList<>();

        for (int i = 0; i < mCityData.getColumnCount(); i++) {
            data.add(mCityData.getString(i));
        }

        if (!mForecastData.moveToNext()) {
            return null;
        }

        for (int i = 0; i < mForecastData.getColumnCount(); i++) {
            data.add(mForecastData.getString(i));
        }

        if (!mAlertData.moveToNext()) {
            return null;
        }

        for (int i = 0; i < mAlertData.getColumnCount(); i++) {
            data.add(mAlertData.getString(i));
        }

        if (!mConditionData.moveToNext()) {
            return null;
        }

        for (int i = 0; i < mConditionData.getColumnCount(); i++) {
            data.add(mConditionData.getString(i));
        }

        return data;
    }

    /**
     * Mock data is read-only: saveRow, changeRow, removeRow and removeRows all throw.
     */
    @Override
    public long saveRow(String itemType, ContentValues values) {

        throw new UnsupportedOperationException("saveRow" +
                " for" + itemType + " using " + MockAccess.class.getSimpleName() +
                " is not supported");
    }

    @Override
    public int changeRow(String itemType, ContentValues values, String selections) {

        throw new UnsupportedOperationException("changeRow" +
                " for" + itemType + " using " + MockAccess.class.getSimpleName() +
                " is not supported");
    }

    @Override
    public int removeRow(String itemType, String whereArgs) {

        throw new UnsupportedOperationException("removeRow" +
                " for" + itemType + " using " + MockAccess.class.getSimpleName() +
                " is not supported");
    }

    @Override
    public int removeRows(String itemType, String selections, String[] selectionArgs) {

        throw new UnsupportedOperationException("removeRows" +
                " for" + itemType + " using " + MockAccess.class.getSimpleName() +
                " is not supported");
    }

    /**
     * Scans for the first row whose City_Key equals the id either bare or wrapped in double quotes
     * (id 42 matches 42 or "42"), then copies the requested columns into a new one-row cursor.
     * Requested names the table lacks, and null fields, stay null.
     */
    private Cursor getItemFromCursorById(MatrixCursor table, String[] columnNames, String id) {
        if (columnNames == null) {
            columnNames = table.getColumnNames();
        }

        ArrayList<String> columns = new ArrayList<>(Arrays.asList(columnNames));
        MatrixCursor row = new MatrixCursor(columnNames);

        table.moveToPosition(-1);

        // Alerts and conditions keep the city key in their own prefixed column.
        int idColumnIndex;
        idColumnIndex = table.getColumnIndex(table == mAlertData ? "Alert_City_Key"
                : table == mConditionData ? "Condition_City_Key" : "City_Key");

        while (table.moveToNext()) {
            String quotedId = "\"" + id + "\"";
            if (id.equals(table.getString(idColumnIndex)) ||
                    quotedId.equals(table.getString(idColumnIndex))) {
                break;
            }
        }

        if (table.isAfterLast()) {
            table.moveToPosition(-1);
            return row;
        }

        Object[] values = new Object[columnNames.length];

        for (String column : columns) {
            // Each column is read inside its own try, so one failing read only leaves that value
            // null.
            try {
                int index = table.getColumnIndex(column);
                int indexValues = Arrays.asList(columnNames).indexOf(column);
                if (index != -1 && indexValues != -1) {
                    switch (table.getType(index)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // Integer fields keep their numeric value.
                            values[indexValues] = table.getLong(index);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values[indexValues] = table.getDouble(index);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values[indexValues] = table.getString(index);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        row.addRow(values);
        // Rewind so the shared table is left before its first row for the next caller.
        table.moveToPosition(-1);

        return row;
    }
}
