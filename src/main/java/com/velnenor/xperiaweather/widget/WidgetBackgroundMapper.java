/*
 * Maps a numeric weather condition code to a widget background drawable id, choosing among four
 * lookup tables: day, night, winter day and winter night. A lazily created singleton fills all
 * four SparseIntArray tables once, in its constructor, and afterwards getWidgetBackground only
 * reads them. A lookup first picks the winter or the plain pair of tables by the customization
 * flag. It then tries the table for the requested time of day, then the table for the opposite
 * time of day, and returns -1 when neither holds the code.
 */
package com.velnenor.xperiaweather.widget;

import android.util.SparseIntArray;

import com.velnenor.xperiaweather.R;

/**
 * Responsible for mapping operations to find out what asset to return when asking
 * for the appropriate condition code.
 */
public class WidgetBackgroundMapper {
    /**
     * Sentinel passed as the default to SparseIntArray.get, so a missing key yields -1;
     * getWidgetBackground returns this value unchanged, and callers must test for it before using
     * the result as a drawable id.
     */
    private static final int NOT_FOUND = -1;

    /**
     * Day and night tables hold different key sets: the day tables hold 1–8, 11–26 and 29–32,
     * while the night tables hold 7, 8, 11, 12, 15, 18, 19, 22, 24–26 and 29–44. The cross-time
     * fallback in getWidgetBackground relies on this split to resolve codes that only one time of
     * day lists.
     */
    private final SparseIntArray mBackgroundMapperDay2x4;
    private final SparseIntArray mBackgroundMapperNight2x4;
    /**
     * Winter tables use exactly the same keys as their plain counterparts, each mapped to the
     * winter_ variant of the same kind of drawable, so switching the flag changes the artwork but
     * not which codes resolve.
     */
    private final SparseIntArray mBackgroundMapperWinterDay2x4;
    private final SparseIntArray mBackgroundMapperWinterNight2x4;

    /**
     * Holds the single instance; it is only written inside the synchronized getInstance.
     */
    private static WidgetBackgroundMapper sInstance;

    /**
     * Private constructor. Maps all the background drawables to condition codes.
     */
    private WidgetBackgroundMapper() {
        // The tables must exist before the map calls below fill them with put; the fields are
        // final, so each is assigned exactly once, here.
        mBackgroundMapperDay2x4 = new SparseIntArray();
        mBackgroundMapperNight2x4 = new SparseIntArray();
        mBackgroundMapperWinterDay2x4 = new SparseIntArray();
        mBackgroundMapperWinterNight2x4 = new SparseIntArray();

        // The order of the four fill calls does not matter, since each one writes only its own
        // table.
        mapDayBackgrounds2x4();
        mapNightBackgrounds2x4();
        mapDayWinterBackgrounds2x4();
        mapNightWinterBackgrounds2x4();
    }

    /**
     * Gets the instance of WidgetBackgroundMapper.
     * @return the instance of WidgetBackgroundMapper.
     */
    public static synchronized WidgetBackgroundMapper getInstance() {
        // Synchronizing the whole method keeps two threads racing on first use from each building
        // an instance; after construction, getWidgetBackground reads the tables without
        // synchronizing, and nothing in this class writes to them again.
        if (sInstance == null) {
            sInstance = new WidgetBackgroundMapper();
        }
        return sInstance;
    }

    /**
     * Maps 2x4 day weather backgrounds to condition codes.
     */
    private void mapDayBackgrounds2x4() {
        // Several codes share one drawable: 1, 2, 5 and 30 all resolve to day_clearsky_2x4. Codes
        // 9, 10, 27, 28 and anything above 32 have no day entry.
        mBackgroundMapperDay2x4.put(1, R.drawable.day_clearsky_2x4);
        mBackgroundMapperDay2x4.put(2, R.drawable.day_clearsky_2x4);
        mBackgroundMapperDay2x4.put(3, R.drawable.day_partlycloudy_2x4);
        mBackgroundMapperDay2x4.put(4, R.drawable.day_partlycloudy_2x4);
        mBackgroundMapperDay2x4.put(5, R.drawable.day_clearsky_2x4);
        mBackgroundMapperDay2x4.put(6, R.drawable.day_cloudy_2x4);
        mBackgroundMapperDay2x4.put(7, R.drawable.day_cloudy_2x4);
        mBackgroundMapperDay2x4.put(8, R.drawable.day_cloudy_2x4);
        // Code 11 is fog only in the day tables; the night tables map 11 to the cloudy drawable,
        // so the same code gives a different kind of background at night.
        mBackgroundMapperDay2x4.put(11, R.drawable.day_fog_2x4);
        mBackgroundMapperDay2x4.put(12, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(13, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(14, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(15, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(16, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(17, R.drawable.day_cloudy_2x4);
        mBackgroundMapperDay2x4.put(18, R.drawable.day_rain_2x4);
        mBackgroundMapperDay2x4.put(19, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(20, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(21, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(22, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(23, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(24, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(25, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(26, R.drawable.day_snow_2x4);
        // After 26 the day table skips 27 and 28. Those codes miss here and in the night table
        // too, so getWidgetBackground returns NOT_FOUND for them.
        mBackgroundMapperDay2x4.put(29, R.drawable.day_snow_2x4);
        mBackgroundMapperDay2x4.put(30, R.drawable.day_clearsky_2x4);
        mBackgroundMapperDay2x4.put(31, R.drawable.day_partlycloudy_2x4);
        mBackgroundMapperDay2x4.put(32, R.drawable.day_partlycloudy_2x4);
    }

    /**
     * Maps 2x4 day weather winter backgrounds to condition codes.
     */
    private void mapDayWinterBackgrounds2x4() {
        // Mirrors mapDayBackgrounds2x4 key for key. Adding a code to one day table without the
        // other makes whether it resolves depend on the customization flag.
        mBackgroundMapperWinterDay2x4.put(1, R.drawable.winter_day_clearsky_2x4);
        mBackgroundMapperWinterDay2x4.put(2, R.drawable.winter_day_clearsky_2x4);
        mBackgroundMapperWinterDay2x4.put(3, R.drawable.winter_day_partlycloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(4, R.drawable.winter_day_partlycloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(5, R.drawable.winter_day_clearsky_2x4);
        mBackgroundMapperWinterDay2x4.put(6, R.drawable.winter_day_cloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(7, R.drawable.winter_day_cloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(8, R.drawable.winter_day_cloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(11, R.drawable.winter_day_fog_2x4);
        mBackgroundMapperWinterDay2x4.put(12, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(13, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(14, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(15, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(16, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(17, R.drawable.winter_day_cloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(18, R.drawable.winter_day_rain_2x4);
        mBackgroundMapperWinterDay2x4.put(19, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(20, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(21, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(22, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(23, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(24, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(25, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(26, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(29, R.drawable.winter_day_snow_2x4);
        mBackgroundMapperWinterDay2x4.put(30, R.drawable.winter_day_clearsky_2x4);
        mBackgroundMapperWinterDay2x4.put(31, R.drawable.winter_day_partlycloudy_2x4);
        mBackgroundMapperWinterDay2x4.put(32, R.drawable.winter_day_partlycloudy_2x4);
    }

    /**
     * Maps 2x4 night weather backgrounds to condition codes.
     */
    private void mapNightBackgrounds2x4() {
        // The night table starts at 7, so codes 1–6 are absent. At night they are served through
        // the fallback to the day table: code 3 at night returns day_partlycloudy_2x4.
        mBackgroundMapperNight2x4.put(7, R.drawable.night_cloudy_2x4);
        mBackgroundMapperNight2x4.put(8, R.drawable.night_cloudy_2x4);
        mBackgroundMapperNight2x4.put(11, R.drawable.night_cloudy_2x4);
        mBackgroundMapperNight2x4.put(12, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(15, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(18, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(19, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(22, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(24, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(25, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(26, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(29, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(30, R.drawable.night_clearsky_2x4);
        mBackgroundMapperNight2x4.put(31, R.drawable.night_partlycloudy_2x4);
        mBackgroundMapperNight2x4.put(32, R.drawable.night_partlycloudy_2x4);
        // Codes 33–44 exist only in the night tables. Asked for in daytime, they miss the day
        // table and fall back here: code 33 by day returns night_clearsky_2x4.
        mBackgroundMapperNight2x4.put(33, R.drawable.night_clearsky_2x4);
        mBackgroundMapperNight2x4.put(34, R.drawable.night_clearsky_2x4);
        mBackgroundMapperNight2x4.put(35, R.drawable.night_partlycloudy_2x4);
        mBackgroundMapperNight2x4.put(36, R.drawable.night_partlycloudy_2x4);
        mBackgroundMapperNight2x4.put(37, R.drawable.night_clearsky_2x4);
        mBackgroundMapperNight2x4.put(38, R.drawable.night_cloudy_2x4);
        mBackgroundMapperNight2x4.put(39, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(40, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(41, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(42, R.drawable.night_rain_2x4);
        mBackgroundMapperNight2x4.put(43, R.drawable.night_snow_2x4);
        mBackgroundMapperNight2x4.put(44, R.drawable.night_snow_2x4);
    }

    /**
     * Maps 2x4 night weather winter backgrounds to condition codes.
     */
    private void mapNightWinterBackgrounds2x4() {
        // Same keys as mapNightBackgrounds2x4, with winter_night_ drawables in place of night_
        // ones.
        mBackgroundMapperWinterNight2x4.put(7, R.drawable.winter_night_cloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(8, R.drawable.winter_night_cloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(11, R.drawable.winter_night_cloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(12, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(15, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(18, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(19, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(22, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(24, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(25, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(26, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(29, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(30, R.drawable.winter_night_clearsky_2x4);
        mBackgroundMapperWinterNight2x4.put(31, R.drawable.winter_night_partlycloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(32, R.drawable.winter_night_partlycloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(33, R.drawable.winter_night_clearsky_2x4);
        mBackgroundMapperWinterNight2x4.put(34, R.drawable.winter_night_clearsky_2x4);
        mBackgroundMapperWinterNight2x4.put(35, R.drawable.winter_night_partlycloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(36, R.drawable.winter_night_partlycloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(37, R.drawable.winter_night_clearsky_2x4);
        mBackgroundMapperWinterNight2x4.put(38, R.drawable.winter_night_cloudy_2x4);
        mBackgroundMapperWinterNight2x4.put(39, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(40, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(41, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(42, R.drawable.winter_night_rain_2x4);
        mBackgroundMapperWinterNight2x4.put(43, R.drawable.winter_night_snow_2x4);
        mBackgroundMapperWinterNight2x4.put(44, R.drawable.winter_night_snow_2x4);
    }

    /**
     * Gets a widget background given its corresponding weather condition code.
     * First, it will try to get it for the time of day. If not found, it will search
     * for the opposite time of day. If nothing was found, it will return
     * {@link #NOT_FOUND}.
     * @param conditionCode The weather condition code.
     * @param isDayTime If it is day or night.
     * @param isBatmanCustomizationSupported If the winter backgrounds are used.
     * @return The drawable id for the found weather condition.
     */
    public int getWidgetBackground(int conditionCode, boolean isDayTime,
            boolean isBatmanCustomizationSupported) {
        int assetWidgetDrawable;
        // The flag selects which pair of tables is searched, and the plain and winter pairs are
        // never mixed within one lookup. A code missing from both winter tables returns NOT_FOUND
        // even if a plain table held it.
        if (isBatmanCustomizationSupported) {
            // Customized widget
            if (isDayTime) {
                // First try the winter table matching the requested time of day.
                assetWidgetDrawable = mBackgroundMapperWinterDay2x4.get(conditionCode, NOT_FOUND);
            } else {
                assetWidgetDrawable = mBackgroundMapperWinterNight2x4.get(conditionCode, NOT_FOUND);
            }

            // Fallback in case first mapping didn't find it. Trying against the other
            // time of day (night during the daytime, day during the night time) might give a result
            // instead of returning a NOT_FOUND
            if (assetWidgetDrawable == NOT_FOUND) {
                // Second try, against the opposite time of day. Example: code 13 at night misses
                // the winter night table, which holds 12 and 15 but not 13, and resolves to
                // winter_day_rain_2x4 from the winter day table.
                assetWidgetDrawable  = isDayTime
                        ? mBackgroundMapperWinterNight2x4.get(conditionCode, NOT_FOUND)
                                : mBackgroundMapperWinterDay2x4.get(conditionCode, NOT_FOUND);
            }
        } else {
            // Not customized widget
            if (isDayTime) {
                // With the flag false, the plain tables are searched in the same order, starting
                // with the requested time of day.
                assetWidgetDrawable = mBackgroundMapperDay2x4.get(conditionCode, NOT_FOUND);
            } else {
                assetWidgetDrawable = mBackgroundMapperNight2x4.get(conditionCode, NOT_FOUND);
            }

            // Fallback in case first mapping didn't find it. Trying against the other
            // time of day (night during the daytime, day during the night time) might give a result
            // instead of returning a NOT_FOUND
            if (assetWidgetDrawable == NOT_FOUND) {
                // Same fallback for the plain tables. A code absent from both, such as 9, leaves
                // the result at NOT_FOUND, because this second get also uses NOT_FOUND as its
                // default.
                assetWidgetDrawable = isDayTime
                        ? mBackgroundMapperNight2x4.get(conditionCode, NOT_FOUND)
                                : mBackgroundMapperDay2x4.get(conditionCode, NOT_FOUND);
            }
        }
        // The result is either a drawable resource id from one of the searched tables or -1; no
        // default background is chosen here.
        return assetWidgetDrawable;
    }
}
