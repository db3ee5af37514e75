package com.velnenor.xperiaweather;

import android.database.Cursor;

/**
 * An interface that represents a view adapter that can be connected to a cursor.
 */
public interface CursorDataAdapter {

    /**
     * Swap the data cursor and notify the ui to update.
     * @param newCursor The new data cursor.
     * @return The old data cursor.
     */
    Cursor swapCursor(Cursor newCursor);
}
