/*
 * Lists the segments a card slot can show, each paired with the drawable used for it in settings;
 * HIGHLOW carries -1 instead of a resource id.
 */
package com.velnenor.xperiaweather.views.binding.conditions;

import com.velnenor.xperiaweather.R;

/**
 * Enum which represents conditions segments.
 */
public enum ConditionSegment {
    PRECIPITATION(R.drawable.umbrella_settings),
    HIGHLOW(-1),
    WINDSPEED(R.drawable.wind_settings),
    SUNRISESUNSET(R.drawable.sun_up_down_settings),
    HUMIDITY(R.drawable.humidity_settings),
    UVINDEX(R.drawable.uv_settings);

    private final int mSettingIconResource;

    ConditionSegment(int settingIconResource) {
        mSettingIconResource = settingIconResource;
    }

    public int getIconResource() {
        return mSettingIconResource;
    }
}
