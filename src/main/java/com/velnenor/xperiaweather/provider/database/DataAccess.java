/*
 * Contract for reading and writing weather table rows: single-row methods select by a city key,
 * while the plural methods take a raw selection with bound arguments.
 */
package com.velnenor.xperiaweather.provider.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Interface defining the necessary methods to get / save data through database or api access.
 */
public interface DataAccess {
    Cursor getRow(String tableName, String projection[], String cityKey);
    Cursor getRows(String tableName, String projection[], String selection, String[] whereArgs, String sortOrder);
    long saveRow(String tableName, ContentValues values);
    /**
     * The change and remove methods return the number of rows they affected.
     */
    int changeRow(String tableName, ContentValues values, String cityKey);
    int removeRow(String tableName, String cityKey);
    int removeRows(String tableName, String where, String[] whereArgs);
}
