package com.velnenor.xperiaweather.drawer;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the drawer data kept by a DrawerDataPersistor into WeatherLocationItems.
 */
public class DrawerDataManager {
    private static final String TAG = "DrawerDataManager";

    private final DrawerDataPersistor mPersistor;

    public DrawerDataManager(DrawerDataPersistor persistor) {
        mPersistor = persistor;
    }

    /**
     * The saved locations in stored order. Nothing stored gives an empty list; an entry that
     * fromJson refuses, or text that is no JSON array, ends the reading with the items read so far.
     */
    public List<WeatherLocationItem> loadPersistentData() {
        List<WeatherLocationItem> items = new ArrayList<>();
        String drawerData = mPersistor.readDrawerData();
        if (TextUtils.isEmpty(drawerData)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(drawerData);
            for (int i = 0; i < array.length(); i++) {
                items.add(WeatherLocationItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not read drawer data", e);
        }
        return items;
    }
}
