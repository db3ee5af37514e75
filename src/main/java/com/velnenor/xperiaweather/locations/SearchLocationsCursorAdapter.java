/*
 * Binds autocomplete search rows from a location cursor. Each row is inflated from
 * location_autocomplete_item and filled with the localized city name and a "country (area)" line.
 * swapCursor is overridden so that City_Key, not _id, is the row id column, which means any cursor
 * passed in must contain that column.
 */
package com.velnenor.xperiaweather.locations;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.xperiaweather.R;

public class SearchLocationsCursorAdapter extends CursorAdapter {

    public SearchLocationsCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.location_autocomplete_item,
                parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null cursor leaves the inflated views unfilled.
        if (cursor != null) {
            TextView cityTitleTextView = (TextView)view.findViewById(R.id.city_title);
            TextView countryTitleTextView = (TextView)view.findViewById(R.id.country_title);

            String cityName = cursor.getString(cursor
                    .getColumnIndexOrThrow("City_LocalizedName")) + " ";
            // For example, country "Japan" with area "Tokyo" gives "Japan (Tokyo)". The city name
            // carries a trailing space.
            String countryName = cursor.getString(cursor
                    .getColumnIndexOrThrow("City_Country_LocalizedName"))
                    + " (" +
                    cursor.getString(cursor
                    .getColumnIndexOrThrow("City_AdministrativeArea_LocalizedName"))
                    + ")";

            cityTitleTextView.setText(cityName);
            countryTitleTextView.setText(countryName);
        }
    }

    /**
     * Swaps in a new cursor, using City_Key as the row id column.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the cursor already held changes nothing and returns null.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            // Observers move from the old cursor to the new one, so only the current cursor's
            // changes reach the adapter.
            if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
            if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
            if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
            // getColumnIndexOrThrow throws when City_Key is absent, and item ids are then read
            // from that column.
            mRowIDColumn = newCursor.getColumnIndexOrThrow("City_Key");
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            // A null cursor marks the data invalid, and the list shows no rows.
            mRowIDColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
        // The old cursor is returned without being closed.
        return oldCursor;
    }
}
