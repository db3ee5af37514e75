package com.velnenor.xperiaweather.drawer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the saved drawer locations: a JSON array of WeatherLocationItem objects kept as the string
 * "DrawerData" in the "FavoriteLocationsData" preferences, the same entry that
 * SharedPreferenceUtils.migrateOldPrefsIfNeeded moves into the database.
 */
public class DrawerDataPersistor {

    private static final String PREFS_NAME = "FavoriteLocationsData";

    private static final String KEY_DRAWER_DATA = "DrawerData";

    private final Context mContext;

    public DrawerDataPersistor(Context context) {
        mContext = context;
    }

    /**
     * @return the stored JSON array text, or "" when nothing is stored.
     */
    public String readDrawerData() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_DRAWER_DATA, "");
    }
}
