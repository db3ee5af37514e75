package com.velnenor.xperiaweather.utils;

import com.velnenor.xperiaweather.R;

/**
 * <p>This enum lists the weather details users might be interested.</p>
 * <p>The enumerable provides an icon resource for each detail.</p>
 * <p>HIGHLOW has no settings icon (-1).</p>
 */
public enum  WeatherDetails {
    PRECIPITATION(R.drawable.umbrella_settings),
    /**
     * -1 is not a resource id. Callers must check for it before loading a drawable.
     */
    HIGHLOW(-1),
    WINDSPEED(R.drawable.wind_settings),
    SUNRISESUNSET(R.drawable.sun_up_down_settings),
    HUMIDITY(R.drawable.humidity_settings),
    UVINDEX(R.drawable.uv_settings);

    /**
     * Holds a drawable id, or -1 for a detail without a settings icon.
     */
    private final int mSettingIconResource;

    WeatherDetails(int iconResource) {
        this.mSettingIconResource = iconResource;
    }

    public int getIconResource() {
        return mSettingIconResource;
    }
}
