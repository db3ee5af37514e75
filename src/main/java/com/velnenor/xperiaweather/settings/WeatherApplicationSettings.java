/*
 * Reads and writes app settings in the default shared preferences, with every preference key
 * loaded once from string resources in the constructor. Unit getters persist a computed default on
 * first read, so later reads return the same value even if the resource-based default changes;
 * wind speed's default is derived from the temperature unit. Condition segment getters fall back
 * to resource defaults without storing them. The "source" keys record a string per setting, read
 * back with "Default" when absent. Listeners registered here observe the same default preferences
 * file.
 */
package com.velnenor.xperiaweather.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.preference.PreferenceManager;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.TemperatureUnit;
import com.velnenor.xperiaweather.utils.WindSpeedUnit;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionSegment;

/**
 * Weather app specific implementation of the settings interface.
 */
public class WeatherApplicationSettings implements ApplicationSettings,
        GoogleAnalyticsSettings {

    /**
     * Default shared preferences for the context; all keys below are looked up in this one file.
     */
    private final SharedPreferences mPreferences;

    private final String mTemperatureUnitKey;

    private final String mSourceForTemperatureUnitKey;

    private final String mShowCurrentLocationKey;

    private final String mSourceForShowCurrentLocationKey;

    private final String mIsCtaDataAllowedKey;

    private final String mWindSpeedUnitKey;

    private final String mSourceForWindSpeedUnitKey;

    /**
     * The same resource string is also used as the master switch tag by the notifications adapter.
     */
    private final String mShowNotificationAlertListKey;

    private final String mApplicationFirstRun;

    private final String mWeatherDetailsPositionLeft;

    private final String mSourceForDetailsLeftKey;

    private final String mWeatherDetailsPositionCenter;

    private final String mSourceForDetailsCenterKey;

    private final String mWeatherDetailsPositionRight;

    private final String mSourceForDetailsRightKey;

    private final String mWidgetTransparencyKey;

    private final String mSourceForWidgetTransparencyKey;

    /**
     * Loads the shared preference keys from resources.
     */
    public WeatherApplicationSettings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        mTemperatureUnitKey = resources.getString(R.string.unit_format_key);
        mSourceForTemperatureUnitKey = resources.getString(R.string.temperature_unit_format_source_key);
        mShowCurrentLocationKey = resources.getString(R.string.show_my_location_key);
        mSourceForShowCurrentLocationKey = resources.getString(R.string.show_my_location_source_key);
        mIsCtaDataAllowedKey = resources.getString(R.string.is_cta_data_allowed_key);
        mWindSpeedUnitKey = resources.getString(R.string.wind_speed_unit_key);
        mSourceForWindSpeedUnitKey = resources.getString(R.string.wind_speed_unit_source_key);
        mShowNotificationAlertListKey = resources.getString(R.string.notifications_key);
        mApplicationFirstRun = resources.getString(R.string.application_first_run);

        mWeatherDetailsPositionLeft = resources.getString(R.string.details_left_position);
        mSourceForDetailsLeftKey = resources.getString(R.string.details_left_position_source_key);
        mWeatherDetailsPositionCenter = resources.getString(R.string.details_center_position);
        mSourceForDetailsCenterKey = resources.getString(R.string.details_center_position_source_key);
        mWeatherDetailsPositionRight = resources.getString(R.string.details_right_position);
        mSourceForDetailsRightKey = resources.getString(R.string.details_right_position_source_key);
        mWidgetTransparencyKey = resources.getString(R.string.widget_transparency_key);
        mSourceForWidgetTransparencyKey = resources.getString(R.string.widget_transparency_source_key);
    }

    @Override
    public TemperatureUnit getTemperatureUnit(Resources resources) {
        // A stored name must match a TemperatureUnit constant, or valueOf throws
        // IllegalArgumentException.
        String temperatureUnitNameOrNull = mPreferences.getString(mTemperatureUnitKey, null);
        TemperatureUnit temperatureUnit;
        if (temperatureUnitNameOrNull != null) {
            temperatureUnit = TemperatureUnit.valueOf(temperatureUnitNameOrNull);
        } else {
            // With nothing stored, the resource-based default is computed and written back, so the
            // next read takes the stored branch.
            temperatureUnit = TemperatureUnit.getDefaultTempUnitFormat(resources);
            mPreferences.edit().putString(mTemperatureUnitKey, temperatureUnit.name()).apply();
        }
        return temperatureUnit;
    }

    @Override
    public WindSpeedUnit getWindSpeedUnit(Resources resources) {
        // A stored name must match a WindSpeedUnit constant, or valueOf throws
        // IllegalArgumentException.
        String windSpeedUnitNameOrNull = mPreferences.getString(mWindSpeedUnitKey, null);
        WindSpeedUnit windSpeedUnit;
        if (windSpeedUnitNameOrNull != null) {
            windSpeedUnit = WindSpeedUnit.valueOf(windSpeedUnitNameOrNull);
        } else {
            // This call may itself persist a default temperature unit when none is stored yet.
            TemperatureUnit temperatureUnit = getTemperatureUnit(resources);
            // Example: IMPERIAL temperature gives MILESPERHOUR; any other unit gives
            // METERSPERSECOND, and the choice is then stored.
            if (TemperatureUnit.IMPERIAL.equals(temperatureUnit)) {
                windSpeedUnit = WindSpeedUnit.MILESPERHOUR;
            } else {
                windSpeedUnit = WindSpeedUnit.METERSPERSECOND;
            }
            mPreferences.edit().putString(mWindSpeedUnitKey, windSpeedUnit.name()).apply();
        }
        return windSpeedUnit;
    }

    @Override
    public ConditionSegment getConditionSegmentLeft(Resources resources) {
        // The resource default is used only for this read and is not written back; the stored or
        // default name must match a ConditionSegment constant.
        return ConditionSegment.valueOf(mPreferences.getString(
                mWeatherDetailsPositionLeft,
                resources.getString(R.string.config_default_detail_left)));
    }

    @Override
    public ConditionSegment getConditionSegmentCenter(Resources resources) {
        return ConditionSegment.valueOf(mPreferences.getString(
                mWeatherDetailsPositionCenter,
                resources.getString(R.string.config_default_detail_center)));
    }

    @Override
    public ConditionSegment getConditionSegmentRight(Resources resources) {
        return ConditionSegment.valueOf(mPreferences.getString(
                mWeatherDetailsPositionRight,
                resources.getString(R.string.config_default_detail_right)));
    }


    /**
     * Check if current location is enable or disable in Settings.
     * @return boolean if My Location in Settings is enable.
     */
    public boolean showCurrentLocation() {
        // Defaults to false when the key has never been written.
        return mPreferences.getBoolean(mShowCurrentLocationKey, false);
    }

    @Override
    public void setSourceForShowCurrentLocation(String value) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(mSourceForShowCurrentLocationKey, value);
        preferenceEditor.apply();
    }

    @Override
    public void setCtaDataAllowed(boolean isChecked) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putBoolean(mIsCtaDataAllowedKey, isChecked);
        preferenceEditor.apply();
    }

    @Override
    public boolean isCtaDataAllowed() {
        // Defaults to false when the key has never been written.
        return mPreferences.getBoolean(mIsCtaDataAllowedKey, false);
    }

    @Override
    public void setSourceForTemperatureUnit(String value) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(mSourceForTemperatureUnitKey, value);
        preferenceEditor.apply();
    }

    @Override
    public void setSourceForWindSpeedUnit(String value) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(mSourceForWindSpeedUnitKey, value);
        preferenceEditor.apply();
    }

    public String getSourceForDetailsLeft() {
        // Each source getter returns "Default" when its key has never been written.
        return mPreferences.getString(mSourceForDetailsLeftKey, "Default");
    }

    public String getSourceForDetailsCenter() {
        return mPreferences.getString(mSourceForDetailsCenterKey, "Default");
    }

    public String getSourceForDetailsRight() {
        return mPreferences.getString(mSourceForDetailsRightKey, "Default");
    }

    @Override
    public void setSourceForDetails(String key, String value) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        // The given key is one of the three detail position keys and is mapped to its matching
        // source key.
        preferenceEditor.putString(getSourceKeyForDetails(key), value);
        preferenceEditor.apply();
    }

    public String getSourceForWidgetTransparency() {
        return mPreferences.getString(mSourceForWidgetTransparencyKey, "Default");
    }

    @Override
    public void setSourceForWidgetTransparency(String value) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        preferenceEditor.putString(mSourceForWidgetTransparencyKey, value);
        preferenceEditor.apply();
    }

    private String getSourceKeyForDetails(String key) {
        // Checks left, then center, then right, and returns null for any other key.
        return mWeatherDetailsPositionLeft.equals(key) ? mSourceForDetailsLeftKey
                : mWeatherDetailsPositionCenter.equals(key) ? mSourceForDetailsCenterKey
                : mWeatherDetailsPositionRight.equals(key) ? mSourceForDetailsRightKey : null;
    }

    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners fire for changes to any key in the default preferences file, including keys
        // not managed by this class.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Get the current value of the widget transparency.
     * @return The widget transparency pref value, 0 is default.
     */
    public int getWidgetTransparency() {
        return mPreferences.getInt(mWidgetTransparencyKey, 0);
    }

    /**
     * Checks if notifications for locations are displayed.
     *
     * @return true if notifications for locations are displayed, false otherwise.
     */
    public boolean showNotificationAlertLocationList() {
        // Defaults to true, so the notification location list starts enabled until explicitly
        // turned off.
        return mPreferences.getBoolean(mShowNotificationAlertListKey, true);
    }

    /**
     * Set notifications for location alert.
     *
     * @param enable set  if notification alert for location state is enabled or disabled.
     */
    public void setShowNotificationAlertLocationList(boolean enable) {
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        // Written asynchronously with apply; an immediate read through the same preferences object
        // already sees the new value.
        preferenceEditor.putBoolean(mShowNotificationAlertListKey, enable);
        preferenceEditor.apply();
    }

    public String getSourceForShowCurrentLocation() {
        return mPreferences.getString(mSourceForShowCurrentLocationKey, "Default");
    }

    public String getSourceForTemperatureUnit() {
        return mPreferences.getString(mSourceForTemperatureUnitKey, "Default");
    }

    public String getSourceForWindSpeedUnit() {
        return mPreferences.getString(mSourceForWindSpeedUnitKey, "Default");
    }
}
