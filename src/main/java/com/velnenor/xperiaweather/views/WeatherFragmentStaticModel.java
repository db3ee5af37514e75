/*
 * Copies the fields the weather screen needs from one joined cursor row at construction, so later
 * reads never touch the cursor. The row must contain the city, alert, condition and aggregate
 * temperature columns. getColumnIndexOrThrow throws IllegalArgumentException if any of them is
 * missing. hasAlert depends only on whether an alert link was present.
 */
package com.velnenor.xperiaweather.views;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.xperiaweather.utils.Utils;

/**
 * A model containing the static data for the WeatherFragment.
 */
public class WeatherFragmentStaticModel {

    /**
     * The view helper shows a default name instead when this value is empty.
     */
    private String mCityName;

    /**
     * Null when the row has no alert link, and that null is how hasAlert reports that there is no
     * alert.
     */
    private String mAlertUrl;

    private int mAccuWeatherIconId;

    /**
     * Converted by Utils.turnToInt from the column named by
     * getAggregatesAverageTemperatureColumnName, and that name depends on the context.
     */
    private int mAverageTemperature;

    private boolean mIsDaytime;

    private boolean mIsCurrentLocation;

    /**
     * Creates a model from the current row of the {@link Cursor}.
     */
    public WeatherFragmentStaticModel(Context context, Cursor cursor) {
        mCityName = Utils.angliciseLocationNameIfNeeded(cursor);

        mAlertUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                "Alert_MobileLink"));
        mAccuWeatherIconId = cursor.getInt(cursor.getColumnIndexOrThrow(
                "Condition_WeatherIcon"));
        mAverageTemperature = Utils.turnToInt(cursor.getDouble(cursor
                .getColumnIndexOrThrow(Utils.getAggregatesAverageTemperatureColumnName(context))));

        String isDayTimeStr = cursor.getString(cursor.getColumnIndexOrThrow(
                "Condition_IsDayTime"));

        // A null value counts as daytime. Any other string that is not exactly "true", such as
        // "True" or "false", counts as night.
        mIsDaytime = isDayTimeStr == null || isDayTimeStr.equals("true");
        // Only the value 1 marks the current location; 0 or any other integer does not.
        mIsCurrentLocation = cursor.getInt(cursor.getColumnIndexOrThrow(
                "City_IsCurrentLocation")) == 1;
    }

    public String getCityName() {
        return mCityName;
    }

    String getAlertUrl() {
        return mAlertUrl;
    }

    int getAccuWeatherIconId() {
        return mAccuWeatherIconId;
    }

    int getAverageTemperature() {
        return mAverageTemperature;
    }

    boolean isDaytime() {
        return mIsDaytime;
    }

    boolean isCurrentLocation() {
        return mIsCurrentLocation;
    }

    boolean hasAlert() {
        return mAlertUrl != null;
    }

    @Override
    public String toString() {
        return mCityName + " [current location? " + mIsCurrentLocation + "; alertUrl = "
                + mAlertUrl + "]";
    }
}
