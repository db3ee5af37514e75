/*
 * Builds the drawer's cursor query and spreads its result. onCreateLoader reads tracked locations
 * from shared preferences and builds a City_Key IN selection plus a sort order. When the current
 * location is selected, its key is the first argument and is sorted to the top. It queries the
 * aggregates URI through a CursorLoader, and onLoadFinished hands the cursor to every non-null
 * adapter from the activity before notifying the city-list listener.
 */
package com.velnenor.xperiaweather.drawer;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.velnenor.xperiaweather.CursorDataAdapter;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.List;

/**
 * Implements {@link android.app.LoaderManager.LoaderCallbacks} for the Drawer Cursor Loader.
 * The loader will load all aggregate forecasts for tracked locations and
 * current location.
 */
public class AggregateDataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Supplies preferences, resources and the adapter list. It is also the CursorLoader context.
     */
    private final MainActivity mActivity;
    /**
     * May be null; onLoadFinished checks before calling it.
     */
    private final OnCityListChangedListener mOnCityListChangedListener;

    /**
     * Default constructor.
     *
     * @param activity      An instance of main activity.
     * @param listener      An interface for callback when a city is
     *                      added/removed.
     */
    public AggregateDataLoaderCallbacks(MainActivity activity,
                                        OnCityListChangedListener listener) {
        mActivity = activity;
        mOnCityListChangedListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

        // With nothing tracked no loader is created, and null is returned to the LoaderManager.
        if (!SharedPreferenceUtils.isAnyLocationTracked(mActivity)) {
            return null;
        }

        String selection = "";
        String sortOrder = "";
        String[] selectionArgs;
        String curLocation = SharedPreferenceUtils.getCurrentLocationId(mActivity);
        // An id of "0" is taken to mean the current location is selected. Its id is then bound as
        // argument 0, and the sort term City_Key=curLocation DESC puts that row first.
        boolean isCurrentLocationSelected = curLocation.equals("0");
        int totalLocations = SharedPreferenceUtils.getTotalTrackedLocations(mActivity);
        boolean isTrackedLocations = (totalLocations > 0);
        if (isCurrentLocationSelected) {
            // One extra argument slot for the current location.
            if (isTrackedLocations) {
                // The list is left open for the tracked locations. For example, 2 tracked
                // locations give a 3-slot argument array with slot 0 holding curLocation.
                selection = "cities.City_Key" + " in (?, ";
                sortOrder = "cities.City_Key" + "=" + curLocation + " DESC, ";
            } else {
                // With no tracked locations, the clause is already complete with its single
                // placeholder.
                selection = "cities.City_Key" + " in (?)";
                sortOrder = "cities.City_Key" + "=" + curLocation + " DESC";

            }
            selectionArgs = new String[totalLocations + 1];
            selectionArgs[0] = curLocation;
        } else {
            // When the current location is not selected and nothing is counted as tracked, the
            // selection stays empty and the argument array has length 0.
            if (isTrackedLocations) {
                selection = "cities.City_Key" + " in (";
            }
            selectionArgs = new String[totalLocations];
        }
        // Capacity hint only, since a StringBuilder grows if it is short. For example,
        // "cities.City_Key in (?, " is 23 characters, giving 25, and 3 tracked locations add 6 for
        // 31.
        int selectionLen = selection.length() + 2;
        if (isTrackedLocations) {
            selectionLen += (totalLocations - 1) * 3;
        }
        // Reserves 16 plus the 15-character column name, 31 characters, per tracked location.
        int sortOrderLen = sortOrder.length() + totalLocations * (16 + "cities.City_Key".length());
        StringBuilder selectionStrings = new StringBuilder(selectionLen);
        selectionStrings.append(selection);
        StringBuilder sortOrderString = new StringBuilder(sortOrderLen);
        sortOrderString.append(sortOrder);
        if (isTrackedLocations) {
            // Receives both builders, the location count and selectionArgs. Slot 0 is already used
            // when the current location is selected.
            Utils.fillBuilders(sortOrderString, selectionStrings, totalLocations,
                    isCurrentLocationSelected, selectionArgs, "cities.City_Key", mActivity);
        }
        // The temperature column depends on the unit chosen by Utils, and DrawerCursorAdapter
        // reads the same column name.
        String[] projection =
                new String[]{ "cities.City_Key",
                        "City_LocalizedName",
                        "City_EnglishName",
                        "Alert_MobileLink",
                        "City_IsCurrentLocation",
                        Utils.getCurrentTemperatureColumnName(mActivity),
                        "Condition_WeatherIcon",
                        "Condition_WeatherText",
                        "Condition_IsDayTime",
                        "Aggregate_Average_Temperature_Imperial",
                        "Aggregate_Average_Temperature_Metric"};

        return new CursorLoader(
                mActivity,
                WeatherProviderContract.Uris.AGGREGATES,
                projection,
                selectionStrings.toString(),
                selectionArgs,
                sortOrderString.toString());
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null cursor is ignored, and the listener is not called.
        if (cursor != null) {
            List<CursorDataAdapter> listAdapter = mActivity.getAdapterArray();
            for (CursorDataAdapter adapter : listAdapter) {
                if (adapter != null) {
                    // All adapters share this one cursor.
                    adapter.swapCursor(cursor);
                }
            }
            if (mOnCityListChangedListener != null) {
                mOnCityListChangedListener.onCityListChanged();
            }

        }
    }

    /**
     * Nothing is released on reset, so the adapters keep the last cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // not implemented
    }

    /**
     * An interface for callback when a city is added/removed.
     */
    public interface OnCityListChangedListener {
        /**
         * City list changed callback.
         */
        void onCityListChanged();
    }

}
