/*
 * Declares the settings shared by all cities: temperature and wind units, the three condition
 * segments and CTA data consent, plus listener registration. The unit and segment getters take
 * Resources from the caller. CtaDataConsentActivity builds WeatherApplicationSettings as its
 * implementation.
 */
package com.velnenor.xperiaweather.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.velnenor.xperiaweather.utils.TemperatureUnit;
import com.velnenor.xperiaweather.utils.WindSpeedUnit;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionSegment;

/**
 * Interface to handle user settings that are applicable to all cities.
 * They can be read, modified and a listener can be registered to be notified
 * when changes occurs.
 */
public interface ApplicationSettings {
    // Options
    TemperatureUnit getTemperatureUnit(Resources resources);
    WindSpeedUnit getWindSpeedUnit(Resources resources);
    ConditionSegment getConditionSegmentLeft(Resources resources);
    ConditionSegment getConditionSegmentCenter(Resources resources);
    ConditionSegment getConditionSegmentRight(Resources resources);
    /**
     * CtaDataConsentActivity sets this to true when the user accepts its consent dialog.
     */
    boolean isCtaDataAllowed();
    void setCtaDataAllowed(boolean isAllowed);

    /**
     * Registers a listener that will be called on changes to preferences
     */
    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * Unregisters a previously registered listener
     */
    void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
