/*
 * Keeps the ordered list of tracked cities in one private preferences file, as 1-based slots named
 * by a prefix plus the slot number, with a separate count, a flag key for the device's own
 * location, the highlighted list index and the current location's real city id. Inserting appends
 * to the next free slot and removing shifts later slots down one, so slots 1..count stay without
 * gaps. Both also move the highlighted index. The own-location entry lives outside the slots, so
 * its presence decides whether slot n shows at index n-1 or n. Alert settings, the city database
 * and widget data are updated through other helpers alongside these writes.
 */
package com.velnenor.xperiaweather.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.locations.SearchLocationsActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.widget.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible to save and get the data from shared preferences.
 */
public class SharedPreferenceUtils {
    // location id tracking index key
    private static final String KEY_LOCATION_TRACKING_INDEX = "key_total_tracked_id";
    // location id highlight index
    private static final String KEY_HIGHLIGHTED_POSITION = "key_highlighted_position";
    // key current location position
    private static final String KEY_CURRENT_LOCATION_POSITION = "key_current_position";
    // key for the real id of the current location
    private static final String KEY_CURRENT_LOCATION_REAL_ID = "key_current_location_real_id";
    // location id tracking key
    private static final String KEY_LOCATION_TRACKING_ID = "key_tracked_id";
    // current location id
    private static final String CURRENT_LOCATION_ID = "0";

    /**
     * The file name is built from the activity's class name, so renaming or moving that class
     * switches to a new, empty file and leaves the stored list behind.
     */
    private static final String TRACKED_LOCATION_SHAREDPREFERENCES = SearchLocationsActivity.class
            .getName() + ":TrackedCityId";

    /**
     * Inserts a location key into the tracked locations and updates the highlighted position.
     *
     * @param context        the context
     * @param locationIdKey the location key
     */
    public static void insertLocationKeyToPrefs(Context context, String locationIdKey) {
        SharedPreferences sharedPreferences = getTrackedLocationsPrefs(context);
        // The own-location key is stored under its own name rather than in a slot, so it never
        // changes the count, and it is highlighted at index 0.
        if (locationIdKey.equals(CURRENT_LOCATION_ID)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_LOCATION_ID, locationIdKey);
            editor.apply();
            saveHighlightedPosition(context, 0);

            // This starts a background insert and does not wait for it, so callers may briefly see
            // the flag set before the placeholder row exists.
            insertMockMyLocation(context);

            insertMyLocationToAlertPreferencesOnFirstAdd(context);
        } else {
            // This is read before the append so that the index shift below reflects whether the
            // own-location row comes before the slots.
            boolean isCurrentLocationTracked = isCurrentLocationInPrefs(context);

            int positionTrackedId = getPositionOfLocationId(context, locationIdKey);
            // A key already in a slot is not stored twice; only the highlight moves to it.
            if (positionTrackedId == -1) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // New keys go to slot count+1: with 3 tracked cities the key lands in slot 4 and
                // the count becomes 4.
                positionTrackedId = getTotalTrackedLocations(context);
                positionTrackedId += 1;
                editor.putString(
                        KEY_LOCATION_TRACKING_ID + positionTrackedId,
                        locationIdKey);
                editor.putInt(KEY_LOCATION_TRACKING_INDEX, positionTrackedId);
                editor.apply();
                // When the added city is the one the current location resolved to, the position
                // saved for the current location is highlighted instead of the new slot.
                if (isCurrentLocationTracked && !TextUtils.isEmpty(getCurrentLocationRealId(context))
                        && getCurrentLocationRealId(context).equals(locationIdKey)) {
                    saveHighlightedPosition(context, getCurrentLocationPosition(context));
                } else {
                    // Slots are 1-based: without the own-location row, slot 4 shows at index 3;
                    // with it, slot 4 shows at index 4.
                    saveHighlightedPosition(context, !isCurrentLocationTracked ?
                            positionTrackedId - 1 : positionTrackedId);
                }
            } else {
                saveHighlightedPosition(context, !isCurrentLocationTracked ?
                        positionTrackedId - 1 : positionTrackedId);
            }
        }
    }

    // inserts a placeholder city row for my location if none exists yet
    private static void insertMockMyLocation(final Context context) {
        // The lookup and insert run on a new thread so the caller is not blocked.
        // Try-with-resources closes the cursor, and a null cursor is treated as no row.
        Thread insertThread = new Thread(() -> {
            try (Cursor contentValues = WeatherProviderUtils.getCityDataForId(context, "0", null)) {
                if (contentValues == null || !contentValues.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    cv.put("City_Key", "0");
                    cv.put("City_LocalizedName",
                            context.getString(R.string.my_current_location));
                    cv.put("City_IsCurrentLocation", 1);
                    WeatherProviderUtils.insertCityData(context, cv);
                }
            }
        });
        insertThread.start();
    }

    public static void insertMyLocationToAlertPreferencesOnFirstAdd(final Context context) {
        SharedPreferences sharedPreferences =
                ClientSettings.getSettingsSharedPreference(context, CURRENT_LOCATION_ID);
        // The flag defaults to true when absent, so alert values are written whenever first_launch
        // is missing or true.
        if (sharedPreferences.getBoolean("first_launch", true)) {
            Utils.insertValuesToAlertPreferences(sharedPreferences, true, true, true);
        }
    }
    /**
     * Method that enables or disables all alert notifications for a given city id.
     */
    public static void enableAlertNotifications(Context context, String key, boolean enable) {
        SharedPreferences prefs =
                ClientSettings.getSettingsSharedPreference(context, key);
        // Only the severe-alert flag in that city's settings file is written; other alert keys
        // stay as they are.
        prefs.edit().putBoolean("severeAlert", enable).apply();
    }

    /**
     * Removes a location when it is removed from the app.
     */
    public static void removeLocationKeyFromPrefs(Context context, String locationId) {
        int id = getPositionOfLocationId(context, locationId);
        // A key that is in no slot leaves everything untouched, including widget data.
        if (id == -1) {
            return;
        }

        WidgetUtils.removeWidgetIdFromPreferences(context, locationId);

        SharedPreferences.Editor editor = getTrackedLocationsEditor(context);

        int totalTrackedLocations = getTotalTrackedLocations(context);
        int position = getHighlightedPosition(context);

        // Example: with 4 slots and highlight 3, removing slot 2 lowers the highlight to 2;
        // removing slot 4, the last one, also lowers it by one.
        if (id < position || id == totalTrackedLocations) {
            position -= 1;
            saveHighlightedPosition(context, position);
        }

        // Shifts all the following locations one position down
        while (id < totalTrackedLocations) {
            String replacementId = getLocationIdAtPosition(context, id + 1);
            addLocationIdToPosition(editor, id, replacementId);

            id += 1;
        }

        // Remove the last location position
        removeLocationFromPrefs(editor, id);

        // Update the total tracked id
        totalTrackedLocations = totalTrackedLocations > 0 ? totalTrackedLocations - 1 : 0;
        addTotalTrackedLocations(editor, totalTrackedLocations);
        // The slot shifts, the removal and the new count are all applied together by this one
        // apply.
        editor.apply();
    }

    /**
     * Inserts a default city to the favorite locations if no location is tracked or if
     * useIfTracking is set.
     */
    public static void addAndGetDefaultCityIfNeeded(Context context, boolean useIfTracking) {
        if (!isAnyLocationTracked(context) || useIfTracking) {
            Utils.insertCityToDatabase(context, context.getString(R.string.default_cityid));
        }
    }

    public static void removeMyLocationFromPrefsIfNeeded(Context context) {
        // Own location is dropped only when location data can no longer be read. The database row
        // removed is the one for the real city id, and then the flag and the real id are cleared
        // from preferences.
        if (!WeatherProviderUtils.canReadLocationData(context, null)
                && SharedPreferenceUtils.isCurrentLocationInPrefs(context)) {
            Utils.removeCityFromDatabase(context, getCurrentLocationRealId(context));
            removeCurrentLocationFromPrefs(context);
        }
    }

    // getting shared preferences
    public static SharedPreferences getTrackedLocationsPrefs(Context context) {
        return context.getSharedPreferences(TRACKED_LOCATION_SHAREDPREFERENCES,
                Context.MODE_PRIVATE);
    }

    // returns the current location id key
    public static String getCurrentLocationId(Context context) {
        // Returns the value stored under the own-location flag key, or an empty string when own
        // location is not tracked.
        return getTrackedLocationsPrefs(context).getString(CURRENT_LOCATION_ID, "");
    }

    public static String getCurrentLocationRealId(Context context) {
        return getTrackedLocationsPrefs(context).getString(KEY_CURRENT_LOCATION_REAL_ID, "");
    }

    public static void saveCurrentLocationRealId(Context context, String locationKey) {
        SharedPreferences.Editor editor = getTrackedLocationsEditor(context);
        editor.putString(KEY_CURRENT_LOCATION_REAL_ID, locationKey).apply();
    }

    private static void removeCurrentLocationId(Context context) {
        SharedPreferences.Editor editor = getTrackedLocationsEditor(context);
        editor.remove(KEY_CURRENT_LOCATION_REAL_ID).apply();
    }

    public static void saveModifiedLocationPosition(Context context, int newPosition) {
        // Finds the slot holding the city the current location resolved to, or -1 if no slot holds
        // it.
        int positionTrackedId = SharedPreferenceUtils.getPositionOfLocationId(context, SharedPreferenceUtils.getCurrentLocationRealId(context));
        if (positionTrackedId != -1 && SharedPreferenceUtils.isCurrentLocationInPrefs(context)) {
            // Example: with the real city in slot 2, newPosition 3 gives highlight 4, while
            // newPosition 1 gives 1 because slot 2 lies past it.
            if (newPosition == 0 || positionTrackedId > newPosition) {
                SharedPreferenceUtils.saveHighlightedPosition(context, newPosition);
            } else {
                SharedPreferenceUtils.saveHighlightedPosition(context, newPosition + 1);
            }
        } else {
            SharedPreferenceUtils.saveHighlightedPosition(context, newPosition);
        }
    }
    
    // returns the location id value from position
    public static String getLocationIdAtPosition(Context context, int position) {
        return getTrackedLocationsPrefs(context).getString(KEY_LOCATION_TRACKING_ID + position, "");
    }

    // returns the position from location id
    public static int getPositionOfLocationId(Context context, String locationId) {
        // Linear scan over slots 1..count that returns the first match; the count is reread from
        // the file on every pass.
        for (int i = 1; i <= getTotalTrackedLocations(context); i++) {
            if (getLocationIdAtPosition(context, i).equals(locationId)) {
                return i;
            }
        }
        return -1;
    }

    // returns the total count of the tracked locations
    public static int getTotalTrackedLocations(Context context) {
        return getTrackedLocationsPrefs(context).getInt(KEY_LOCATION_TRACKING_INDEX, 0);
    }

    // returns true if the current location is tracked.
    public static boolean isCurrentLocationInPrefs(Context context) {
        // The presence of the key, not its value, marks own location as tracked.
        return getTrackedLocationsPrefs(context).contains(CURRENT_LOCATION_ID);
    }

    // returns true if there is at least one location key tracked.
    public static boolean isAnyLocationTracked(Context context) {
        return isCurrentLocationInPrefs(context) || getTotalTrackedLocations(context) > 0;
    }

    // get the editor of the shared preferences
    public static SharedPreferences.Editor getTrackedLocationsEditor(Context context) {
        return getTrackedLocationsPrefs(context).edit();
    }

    // adds the location key on position
    public static void addLocationIdToPosition(SharedPreferences.Editor editor, int position,
            String locationIdKey) {
        editor.putString(KEY_LOCATION_TRACKING_ID + position, locationIdKey);
    }

    // update total tracked id
    public static void addTotalTrackedLocations(SharedPreferences.Editor editor,
            final int totalTrackedLocations) {
        editor.putInt(KEY_LOCATION_TRACKING_INDEX, totalTrackedLocations);
    }

    // remove the location key on position
    public static void removeLocationFromPrefs(SharedPreferences.Editor editor, int position) {
        editor.remove(KEY_LOCATION_TRACKING_ID + position);
    }

    public static void removeCurrentLocationFromPrefs(Context context) {
        int id = CURRENT_LOCATION_ID.hashCode();
        // The notification cancelled is the one posted with a tag and id derived from the
        // own-location key.
        NotificationHelper.getInstance().cancel(CURRENT_LOCATION_ID, id);
        SharedPreferences mSharedPreferences = ClientSettings.getSettingsSharedPreference(context,
                CURRENT_LOCATION_ID);
        // Alert values in the own-location settings are reset through Utils before the flag is
        // removed.
        Utils.insertValuesToAlertPreferences(mSharedPreferences, false, true, false);

        SharedPreferences prefs = SharedPreferenceUtils.getTrackedLocationsPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CURRENT_LOCATION_ID).apply();

        // The highlight is read before the real id is dropped. The saved current location position
        // is not cleared here and is still consulted below.
        int position = SharedPreferenceUtils.getHighlightedPosition(context);
        SharedPreferenceUtils.removeCurrentLocationId(context);
        int currentLocationPosition = getCurrentLocationPosition(context);

        // Example: highlight 2 with no saved current position becomes 1; highlight 0 is never
        // lowered.
        if (position != 0 &&
                (currentLocationPosition == -1 || (position < currentLocationPosition))) {
            SharedPreferenceUtils.saveHighlightedPosition(context,
                    SharedPreferenceUtils.getHighlightedPosition(context) - 1);
        }
    }

    // saves the highlighted position
    public static void saveHighlightedPosition(Context context, int position) {
        // Values below -1 are ignored; -1 is stored and later read back as unset.
        if (position < -1) {
            return;
        }
        getTrackedLocationsEditor(context).putInt(KEY_HIGHLIGHTED_POSITION, position).apply();
    }

    // get the last highlighted position
    public static int getHighlightedPosition(Context context) {
        int position = getTrackedLocationsPrefs(context).getInt(KEY_HIGHLIGHTED_POSITION, -1);
        // An unset highlight is persisted as 0 on first read, so later reads return 0 directly.
        if (position == -1) {
            saveHighlightedPosition(context, 0);
            return 0;
        }
        return position;
    }

    // method that verifies if drawer locations is full
    public static boolean isFull(Context context) {
        int sizeLimit = context.getResources().getInteger(R.integer.drawer_list_size_limit);
        // Only slot entries count toward the limit; the own-location flag is not included.
        return getTotalTrackedLocations(context) >= sizeLimit;
    }

    public static void saveCurrentLocationPosition(Context context, int position) {
        getTrackedLocationsEditor(context).putInt(KEY_CURRENT_LOCATION_POSITION, position).apply();
    }

    private static int getCurrentLocationPosition(Context context) {
        return getTrackedLocationsPrefs(context).getInt(KEY_CURRENT_LOCATION_POSITION, -1);
    }

    /**
     * Migrates the old favorite locations from the JSON object to local db. Adds the default
     * city if there is no old data.
     */
    public static void migrateOldPrefsIfNeeded(Context context) {
        // Mode 0 is MODE_PRIVATE. This legacy file is read only to move its cities into the
        // database.
        SharedPreferences oldPrefs = context.getSharedPreferences("FavoriteLocationsData", 0);
        if (oldPrefs.contains("DrawerData")) {
            final String DRAWER_DATA = "DrawerData";
            String drawerData = oldPrefs.getString(DRAWER_DATA, "");

            try {
                JSONArray lastFavLocJSONObj = new JSONArray(drawerData);

                // Each element needs id and city_name strings. A missing one throws and ends the
                // loop, which leaves the legacy data in place, so the next call starts again from
                // the first element.
                for (int i = 0; i < lastFavLocJSONObj.length(); i++) {
                    JSONObject cityJSONObj = lastFavLocJSONObj.getJSONObject(i);
                    // skip the my location entry
                    if (!cityJSONObj.optBoolean("use_my_location", false)) {
                        Utils.insertCityToDatabase(context,
                                cityJSONObj.getString("id"),
                                cityJSONObj.getString("city_name"));
                    }
                }

                // delete the old preference data
                oldPrefs.edit().remove(DRAWER_DATA).apply();
            } catch (JSONException e) {
                Log.w(SharedPreferenceUtils.class.getSimpleName(),
                        "Could not convert old drawer data from JSON...", e);
            }
        } else {
            // Without legacy data the default city is inserted with useIfTracking true, so it is
            // added even when locations are already tracked.
            addAndGetDefaultCityIfNeeded(context, true);
        }
    }
}
