package com.velnenor.xperiaweather.mapper;

/**
 * Interface for weather specific bitmaps.
 */
public interface WeatherMapper {

    /**
     * The effect applied on the icons
     */
    enum Effect {
        /**
         * Icons with a shadow.
         */
        SHADOW,

        /**
         * Flat icon.
         */
        FLAT
    }


    /**
     * Get background bitmap drawable resource id.
     *
     @param iconId weather icon id
     @param isDay boolean value for mapping icon id to day or night icon
     @param isWinter boolean value to indicate whether background for winter or not
     @return int backgroundId
     */
    int getBackgroundDrawableId(int iconId, boolean isDay, boolean isWinter);

    /**
     * Get the weather icon drawable resource id, or -1 when the weather icon id has none.
     *
     * @param iconId weather icon id
     * @param effect the effect of the icon
     * @return int iconId
     */
    int getIcon(int iconId, Effect effect);
}
