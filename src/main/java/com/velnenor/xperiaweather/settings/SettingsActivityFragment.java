/*
 * Builds the settings list and keeps it in step with the stored settings and with location access.
 * onCreate inflates the preferences, reads the keys, maps enum values to display labels, and fills
 * in summaries, icons and the location switches. While the screen is resumed,
 * onSharedPreferenceChanged refreshes the matching summary, records the change source through
 * GoogleAnalyticsSettings, and broadcasts to the widgets that depend on it. The location switches
 * save through CustomDataStore, which grants or removes access instead of writing shared
 * preferences. A click on the notifications entry swaps this list for
 * SevereAlertNotificationFragment.
 */
package com.velnenor.xperiaweather.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceDataStore;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.provider.location.AccessMetaUtil;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.CompatUtils;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.TemperatureUnit;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.utils.WindSpeedUnit;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionSegment;
import com.velnenor.xperiaweather.widget.ClockAndWeatherWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SettingsActivityFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ApplicationSettings mSettings;
    private GoogleAnalyticsSettings mGaSettings;
    /**
     * One store is shared by every switch in the location category, so a switch's checked state
     * always comes from access state held outside this screen's preferences.
     */
    private CustomDataStore mLocationSwitchesDataStore;

    private String mTemperatureUnitKey;
    /**
     * Maps each TemperatureUnit to the label shown as the summary, filled from two parallel
     * resource arrays.
     */
    private Map<TemperatureUnit, String> mUnitMap;

    private String mDetailsPositionLeft;
    private String mDetailsPositionCenter;
    private String mDetailsPositionRight;
    private Map<ConditionSegment, String> mDetailsMap;

    private String mWindSpeedPreferenceKey;
    private Map<WindSpeedUnit, String> mWindSpeedUnitMap;

    private String mNotificationsKey;

    private String mWidgetTransparencyKey;

    private String mLicensePreferenceKey;

    private PreferenceCategory mLocationCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are inflated here rather than in onCreatePreferences, and this must happen
        // before any findPreference call below.
        addPreferencesFromResource(R.xml.settings);
        mNotificationsKey = getString(R.string.notifications_key);
        mTemperatureUnitKey = getString(R.string.unit_format_key);
        mWindSpeedPreferenceKey = getString(R.string.wind_speed_unit_key);
        mDetailsPositionLeft = getString(R.string.details_left_position);
        mDetailsPositionCenter = getString(R.string.details_center_position);
        mDetailsPositionRight = getString(R.string.details_right_position);
        mWidgetTransparencyKey = getString(R.string.widget_transparency_key);
        mLicensePreferenceKey = getString(R.string.show_license_dialog_key);

        mSettings = new WeatherApplicationSettings(getActivity());
        // The same object serves both roles, so the cast holds only while
        // WeatherApplicationSettings also implements GoogleAnalyticsSettings.
        mGaSettings = (GoogleAnalyticsSettings) mSettings;
        mLocationSwitchesDataStore = new CustomDataStore(getActivity());
        // This must be set before setupLocationSwitches, which walks its children.
        mLocationCategory = (PreferenceCategory)
                findPreference(getString(R.string.setting_locations_category));

        // Each setup builds its label map first and then writes the summary, because the summary
        // lookup reads that map.
        setupUnitMap();
        setupDetailsMap();
        setupWindSpeedUnitMap();
        setupLocationSwitches();
        setupApplicationVersion();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hide the dividers between preferences.
        setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting changes reach onSharedPreferenceChanged only between here and onPause.
        mSettings.registerListener(this);
        // Access can change while this screen is in the background, so the switches are read again
        // every time it returns.
        syncLocationSwitches();
        // When the main app key can read location data but no current-location entry is stored,
        // the key "0" is added, which is the same step putBoolean takes when the main switch is
        // turned on.
        if (getContext() != null) {
            if (WeatherProviderUtils.canReadLocationData(getContext(),
                    getContext().getString(R.string.app_key_main))
                    && !SharedPreferenceUtils.isCurrentLocationInPrefs(getContext())) {
                SharedPreferenceUtils.insertLocationKeyToPrefs(getContext(), "0");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSettings.unregisterListener(this);
    }

    private void setupLocationSwitches() {
        // Every child is cast to SwitchPreference, so the category must hold only switches or this
        // throws ClassCastException.
        for (int i = 0; i < mLocationCategory.getPreferenceCount(); i++) {
            SwitchPreference locationPreference = (SwitchPreference)
                    mLocationCategory.getPreference(i);
            locationPreference.setIcon(
                    AccessMetaUtil.readMetaIcon(getActivity(), locationPreference.getKey()));
            locationPreference.setTitle(
                    AccessMetaUtil.readMetaTitle(getActivity(), locationPreference.getKey()));
            locationPreference.setSummary(
                    AccessMetaUtil.readMetaRationale(getActivity(), locationPreference.getKey()));
            // Attaching the data store sends this switch's reads and writes to CustomDataStore
            // instead of shared preferences.
            locationPreference.setPreferenceDataStore(mLocationSwitchesDataStore);
        }
        // Sets the first checked states, now that each switch has its data store.
        syncLocationSwitches();
    }

    private void setupUnitMap() {
        Resources res = getResources();
        String[] values = res.getStringArray(R.array.temperature_formats_values);
        String[] entries = res.getStringArray(R.array.temperature_formats_etries);
        mUnitMap = new HashMap<>();

        // values[i] pairs with entries[i], so entries must be at least as long as values, and
        // valueOf throws IllegalArgumentException for any value that isn't a TemperatureUnit
        // constant name.
        for (int i = 0; i < values.length; i++) {
            mUnitMap.put(TemperatureUnit.valueOf(values[i]), entries[i]);
        }

        setUnits();
    }

    private void setupDetailsMap() {
        Resources res = getResources();
        String[] values = res.getStringArray(R.array.weather_details_values);
        String[] entries = res.getStringArray(R.array.weather_details_entries);
        mDetailsMap = new HashMap<>();

        for (int i = 0; i < values.length; i++) {
            // Same pairing as the unit map: each value must name a ConditionSegment constant.
            mDetailsMap.put(ConditionSegment.valueOf(values[i]), entries[i]);
        }

        setDetailsSummaryAndIcon();
    }

    private void setupWindSpeedUnitMap() {
        Resources res = getResources();
        String[] values = res.getStringArray(R.array.wind_speed_unit_values);
        String[] entries = res.getStringArray(R.array.wind_speed_unit_entries);
        mWindSpeedUnitMap = new HashMap<>();

        for (int i = 0; i < values.length; i++) {
            mWindSpeedUnitMap.put(WindSpeedUnit.valueOf(values[i]), entries[i]);
        }

        setWindSpeedUnitSummary();
    }

    private void syncLocationSwitches() {
        for (int i = 0; i < mLocationCategory.getPreferenceCount(); i++) {
            SwitchPreference locationPreference = (SwitchPreference)
                    mLocationCategory.getPreference(i);
            // The false default has no effect, because CustomDataStore.getBoolean ignores
            // defValue.
            locationPreference.setChecked(mLocationSwitchesDataStore.getBoolean(
                    locationPreference.getKey(), false));
        }
    }

    private void setUnits() {
        Preference preference = findPreference(mTemperatureUnitKey);
        // The summary shows the unit from the settings, not the list's raw value; if the map has
        // no entry for it, the summary becomes null.
        TemperatureUnit tempUnit = mSettings.getTemperatureUnit(getResources());
        preference.setSummary(mUnitMap.get(tempUnit));

        ListPreference listPreference = (ListPreference) preference;
        // When no value is stored yet, the list is seeded with the enum name so its dialog opens
        // with the current unit selected.
        if (TextUtils.isEmpty(listPreference.getValue())) {
            listPreference.setValue(tempUnit.name());
        }
    }

    private void setWindSpeedUnitSummary() {
        Preference preference = findPreference(mWindSpeedPreferenceKey);
        WindSpeedUnit windSpeedUnit = mSettings.getWindSpeedUnit(getResources());
        preference.setSummary(mWindSpeedUnitMap.get(windSpeedUnit));

        ListPreference listPreference = (ListPreference) preference;
        if (TextUtils.isEmpty(listPreference.getValue())) {
            // Seeds the list the same way as setUnits does, so the dialog marks the active wind
            // speed unit.
            listPreference.setValue(windSpeedUnit.name());
        }
    }

    private void setDetailsSummaryAndIcon() {
        Resources res = getResources();
        Preference preference = findPreference(mDetailsPositionLeft);
        // Each of the three positions gets its summary label and icon from the segment that the
        // settings report for it.
        ConditionSegment segment = mSettings.getConditionSegmentLeft(res);
        preference.setSummary(mDetailsMap.get(segment));
        CompatUtils.setPreferenceIcon(preference, segment.getIconResource());

        preference = findPreference(mDetailsPositionCenter);
        segment = mSettings.getConditionSegmentCenter(res);
        preference.setSummary(mDetailsMap.get(segment));
        CompatUtils.setPreferenceIcon(preference, segment.getIconResource());

        preference = findPreference(mDetailsPositionRight);
        segment = mSettings.getConditionSegmentRight(res);
        preference.setSummary(mDetailsMap.get(segment));
        CompatUtils.setPreferenceIcon(preference, segment.getIconResource());
    }

    private void setupApplicationVersion() {
        String applicationVersionKey = getString(R.string.application_version_key);
        Preference applicationVersion = findPreference(applicationVersionKey);
        // The title is the localized label followed by the literal version text written here.
        applicationVersion.setTitle(
                getString(R.string.settings_application_version) + " 1.3.A.4.18");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Temperature unit changes update both widgets and transparency changes update only the
        // weather widget, while detail and wind speed changes notify no widget.
        if (mTemperatureUnitKey.equals(key)) {
            setUnits();
            mGaSettings.setSourceForTemperatureUnit("SettingsActivity");
            notifyClockWidget();
            notifyWeatherWidget();
        } else if (mDetailsPositionLeft.equals(key) || mDetailsPositionCenter.equals(key)
                || mDetailsPositionRight.equals(key)) {
            // The key is passed on so the recorded source says which of the three positions
            // changed.
            mGaSettings.setSourceForDetails(key, "SettingsActivity");
            setDetailsSummaryAndIcon();
        } else if (mWindSpeedPreferenceKey.equals(key)) {
            setWindSpeedUnitSummary();
            mGaSettings.setSourceForWindSpeedUnit("SettingsActivity");
        } else if (mWidgetTransparencyKey.equals(key)) {
            mGaSettings.setSourceForWidgetTransparency("SettingsActivity");
            notifyWeatherWidget();
        }
    }

    private void notifyClockWidget() {
        Context context = getActivity();

        // The explicit intent goes only to this widget provider, carrying the settings-updated
        // action.
        context.sendBroadcast(new Intent(context, ClockAndWeatherWidgetProvider.class)
                .setAction("com.velnenor.xperiaweather.widget.ACTION_SETTINGS_UPDATED"));
    }

    private void notifyWeatherWidget() {
        Context context = getActivity();

        context.sendBroadcast(new Intent(context, WidgetProvider.class)
                .setAction("com.velnenor.xperiaweather.widget.ACTION_SETTINGS_UPDATED"));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // After the dialog opens, the click still falls through to the notifications check and to
        // super.
        if (mLicensePreferenceKey.equals(key)) {
            LicenseDialog.createAndShow(getChildFragmentManager());
        }

        if (mNotificationsKey.equals(key)) {
            // With no tracked location the screen closes instead, because
            // SevereAlertNotificationFragment.onCreate throws IllegalStateException on an empty
            // city list.
            if (!SharedPreferenceUtils.isAnyLocationTracked(getContext())) {
                Objects.requireNonNull(getActivity()).finish();
                return true;
            }
            // The list is replaced and the step added to the back stack, so back or up returns to
            // this list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_layout, new SevereAlertNotificationFragment())
                    .addToBackStack(getClass().getSimpleName())
                    .commit();
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Stores the location switches as access state: turning a switch on requests access, turning
     * it off removes access and clears the current location.
     */
    private class CustomDataStore extends PreferenceDataStore {
        private final Context mContext;

        CustomDataStore(Context context) {
            // The application context is kept, so the store does not hold the activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            // Turning a switch on requests access with called_from_settings set; only the main app
            // key also enables tracking and stores the key "0" once location data can be read.
            if (value) {
                Bundle extras = new Bundle();
                extras.putBoolean("called_from_settings", true);
                WeatherProviderUtils.requestAccess(mContext, key, extras);
                if (key.equals(mContext.getString(R.string.app_key_main))) {
                    WeatherProviderUtils.enableTracking(mContext, 0, extras);
                    if (WeatherProviderUtils.canReadLocationData(
                            mContext, mContext.getString(R.string.app_key_main))) {
                        SharedPreferenceUtils.insertLocationKeyToPrefs(mContext, "0");
                    }
                }
            } else {
                // The off branch runs for any switch key, not just the main one.
                WeatherProviderUtils.removeAccess(mContext, key);
                String currentLocationKey =
                        SharedPreferenceUtils.getCurrentLocationRealId(mContext);
                int currentLocationIndexInList =
                        SharedPreferenceUtils.getPositionOfLocationId(
                                mContext, currentLocationKey);
                // Deleting current location if it is not in the tracked list.
                if (currentLocationIndexInList == -1) {
                    Utils.removeCityFromDatabase(mContext, currentLocationKey);
                }
                SharedPreferenceUtils.removeCurrentLocationFromPrefs(mContext);

                // Cancels the notification with tag "0" and id "0".hashCode(), which is 48, since
                // a one-character string hashes to its char value.
                NotificationHelper.getInstance().cancel("0", "0".hashCode());
            }
            // The checked states are read back from access state, so the switches show what access
            // actually became rather than the value just written.
            syncLocationSwitches();
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            // The main key is checked with a null app key through canReadLocationData, other keys
            // with readAccessState, and defValue is never used.
            if (key.equals(mContext.getString(R.string.app_key_main))) {
                return WeatherProviderUtils.canReadLocationData(mContext, null);
            } else {
                return WeatherProviderUtils.readAccessState(mContext, key);
            }
        }

        @Override
        public void putStringSet(String key, Set<String> values) {
            // Records that the change came from the settings screen before the write is passed on.
            mGaSettings.setSourceForShowCurrentLocation("SettingsActivity");
            super.putStringSet(key, values);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are added in onCreate.
    }
}
