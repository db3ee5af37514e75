/*
 * Answers provider queries by fetching through RetrofitManager rather than from local storage. The
 * id "0" stands for the current location, whose real id changeRow stores in the "Location" shared
 * preferences and getRow reads back. Fetched cursors are narrowed to a requested projection by
 * getProjectedCursor, and unrecognised item types in getRow get city, alerts and current
 * conditions folded into one row by mergeCursors. Removals do nothing and saveRow only echoes back
 * the key it is given.
 */
package com.velnenor.xperiaweather.provider.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import fetchers.retrofit.RetrofitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p>Access to remote data through Retrofit.</p>
 */

class RetrofitAccess implements DataAccess {

    @SuppressLint("StaticFieldLeak") private static RetrofitAccess INSTANCE = null;

    private Context mContext;
    /**
     * Static but assigned in the constructor, so it can only be used after getInstance has run
     * once.
     */
    private static SharedPreferences mCurrentLocationSharedPrefs;

    /**
     * Keeps the application context so the static singleton does not hold on to a caller's
     * activity.
     */
    private RetrofitAccess(Context context) {
        mContext = context.getApplicationContext();

        mCurrentLocationSharedPrefs = mContext
                .getSharedPreferences("Location",
                        Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so only one instance is ever built; the context passed on later calls is
     * ignored.
     */
    public static synchronized RetrofitAccess getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitAccess(context);
        }
        return INSTANCE;
    }

    @Override
    public Cursor getRow(String itemType, String[] projection, String whereArgs) {
        // "0" is resolved to the stored current location id; with none stored the result is an
        // empty cursor whose only column is "Empty".
        if ("0".equals(whereArgs)) {

            final String cityId = mCurrentLocationSharedPrefs
                    .getString("Current_Location_Id", null);

            if (cityId == null) {
                return new MatrixCursor(new String[] { "Empty"});
            }
            whereArgs = cityId;
        }
        if ("cities".equals(itemType)) {
            return getProjectedCursor(
                    RetrofitManager.getInstance(mContext).getCityForId(whereArgs), projection);
        } else if ("forecasts".equals(itemType)) {
            if (projection != null) {
                return getProjectedCursor(
                        RetrofitManager.getInstance(mContext).getForecast5DayForId(whereArgs),
                        projection);
            } else {
                return RetrofitManager.getInstance(mContext).getForecast5DayForId(whereArgs);
            }
        } else if ("alerts".equals(itemType)) {
            return getProjectedCursor(
                    RetrofitManager.getInstance(mContext).getAlertsForId(whereArgs), projection);
        } else if ("conditions".equals(itemType)) {
            return getProjectedCursor(
                    RetrofitManager.getInstance(mContext).getCurrentConditionsForId(whereArgs),
                    projection);
        } else if ("search".equals(itemType)) {
            // Search needs selectionArgs, so it is only served by getRows.
            throw new UnsupportedOperationException(
                    itemType + " not supported for this operation");
        } else {
            // Any other item type gets city, alerts and current conditions merged into one row
            return getProjectedCursor(mergeCursors(
                            RetrofitManager.getInstance(mContext).getCityForId(whereArgs),
                            RetrofitManager.getInstance(mContext).getAlertsForId(whereArgs),
                            RetrofitManager.getInstance(mContext).getCurrentConditionsForId(whereArgs)),
                    projection);
        }
    }

    @Override
    public Cursor getRows(String itemType, String[] projection, String selections,
            String[] selectionArgs, String sortOrder) {
        switch (itemType) {
            case "cities":
                List<Cursor> cursorList = new ArrayList<>();

                // With no selectionArgs, ids come from the selections text: its first nine
                // characters are dropped and the rest is split on " or ", so nine leading
                // characters followed by "12 or 34" yield ids 12 and 34. A string shorter than
                // nine characters throws, which is caught and leads to the
                // IllegalArgumentException below.
                if (selectionArgs == null && selections != null) {
                    try {
                        selectionArgs =
                                selections.substring(9, selections.length()).split(" or ");
                    } catch (Exception e) {
                        selectionArgs = null;
                    }
                }

                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            itemType + " does not have valid arguments");
                }
                // One fetch per id; MergeCursor stacks the results in argument order before
                // projection.
                for (String id : selectionArgs) {
                    cursorList.add(RetrofitManager.getInstance(mContext).getCityForId(id));
                }

                return getProjectedCursor(new MergeCursor(
                        Arrays.copyOf(cursorList.toArray(), cursorList.size(), Cursor[].class)),
                        projection);
            case "search":
                if (selectionArgs == null || selectionArgs.length == 0) {
                    throw new IllegalArgumentException(
                            "Missing required selection argument");
                }

                // Optional search type
                boolean lazySearch = true;
                // selectionArgs[0] is the search text; a second argument equal to precise_search
                // turns lazy search off, and any other value keeps it on.
                String input = selectionArgs[0];
                if (selectionArgs.length > 1 && selectionArgs[1] != null
                        && selectionArgs[1].equals("precise_search")) {
                    lazySearch = false;
                }

                return getProjectedCursor(RetrofitManager.getInstance(mContext)
                        .getCitiesForSearch(input, lazySearch), projection);
            default:
                throw new UnsupportedOperationException(
                        itemType + " not supported for this operation");
        }
    }

    /**
     * Nothing is stored; the result is City_Key parsed as a long, or 0 when the key is missing or
     * not numeric.
     */
    @Override
    public long saveRow(String itemType, ContentValues values) {
        try {
            return Long.parseLong(values.getAsString("City_Key"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only cities can be changed: the given City_Key becomes the current location that getRow
     * resolves for id "0". apply writes asynchronously, selections are ignored, and 1 is reported
     * as the changed-row count.
     */
    @Override
    public int changeRow(String itemType, ContentValues values, String selections) {
        if ("cities".equals(itemType)) {
            mCurrentLocationSharedPrefs.edit()
                    .putString("Current_Location_Id",
                            values.getAsString("City_Key"))
                    .apply();

            return 1;
        } else {
            throw new UnsupportedOperationException(
                    itemType + " not supported for this operation");
        }
    }

    /**
     * Nothing is removed and 0 rows are reported, here and in removeRows.
     */
    @Override
    public int removeRow(String itemType, String whereArgs) {

        return 0;
    }

    @Override
    public int removeRows(String itemType, String selections, String[] selectionArgs) {

        return 0;
    }

    /**
     * Each cursor contributes its next row (its first, if not yet moved). Columns are the sorted
     * union of all names, and since the TreeMap iterates keys in the same order as the TreeSet,
     * values() lines up with the column list. When two cursors share a column, the later cursor's
     * value overwrites the earlier one; a cursor with no row adds nothing and its columns stay
     * null.
     */
    private MatrixCursor mergeCursors(Cursor... cursors) {
        ArrayList<String> colNames = new ArrayList<>();

        for (Cursor cv : cursors) {
            colNames.addAll(Arrays.asList(cv.getColumnNames()));
        }

        Set<String> setColNames = new TreeSet<>();
        setColNames.addAll(colNames);

        MatrixCursor newCursor =
                new MatrixCursor(Arrays.copyOf(setColNames.toArray(), setColNames.size(),
                        String[].class));

        Map<String, Object> result = new TreeMap<>();

        for (String s : setColNames) {
            result.put(s, null);
        }

        for (Cursor cv : cursors) {
            if (cv.moveToNext()) {
                for (String s : setColNames) {
                    int index = cv.getColumnIndex(s);
                    if (index != -1) {
                        switch (cv.getType(index)) {
                            case Cursor.FIELD_TYPE_NULL:
                                result.put(s, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                result.put(s, cv.getInt(index));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                result.put(s, cv.getDouble(index));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                result.put(s, cv.getString(index));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // Only false when no cursor has any column, so otherwise exactly one row is produced, even
        // if every cursor was empty.
        if (result.size() > 0) {
            newCursor.addRow(result.values());
        }

        return newCursor;
    }

    /**
     * Copies each remaining row of originCursor, keeping only the projection columns in projection
     * order; a null projection returns the original untouched. Names the origin lacks are filled
     * with null.
     */
    private Cursor getProjectedCursor(Cursor originCursor, String[] projection) {
        if (projection == null) {
            return originCursor;
        }

        MatrixCursor newCursor = new MatrixCursor(projection);

        while (originCursor.moveToNext()) {
            ArrayList<Object> newRow = new ArrayList<>();

            for (String projStr : projection) {
                int index = originCursor.getColumnIndex(projStr);
                if (index != -1) {
                    switch (originCursor.getType(index)) {
                        case Cursor.FIELD_TYPE_NULL:
                            newRow.add(null);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            newRow.add(originCursor.getInt(index));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            newRow.add(originCursor.getDouble(index));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            newRow.add(originCursor.getString(index));
                            break;
                        default:
                            newRow.add(originCursor.getBlob(index));
                            break;
                    }
                } else {
                    newRow.add(null);
                }
            }
            // Rows are dropped only when the projection names no columns.
            if (newRow.size() > 0) {
                newCursor.addRow(newRow);
            }
        }

        // Rewind so a caller still holding originCursor can read it again from the start.
        originCursor.moveToPosition(-1);

        return newCursor;
    }
}
