/*
 * Implemented by SearchLocationsActivity to receive a result code and a cursor of matched
 * locations.
 */
package com.velnenor.xperiaweather.locations;

import android.database.Cursor;

interface SearchLocationsCallback {

    // Interface methods for the callback
    void finishWithListAsResult(int resultCode, Cursor c);

}
