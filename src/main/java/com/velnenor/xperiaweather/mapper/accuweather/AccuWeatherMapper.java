/*
 * Translates weather condition ids into Android drawable resource ids, both for a background image
 * and for a condition icon in two styles. A single shared instance builds six int-to-int lookup
 * tables when it is first requested, and after that it only reads them. A background is chosen by
 * a winter flag and a day flag, and falls back to the other time of day in the same season when
 * the first table has no entry. An icon is chosen by the requested Effect. Every lookup returns -1
 * for an id with no entry.
 */
package com.velnenor.xperiaweather.mapper.accuweather;

import android.util.SparseIntArray;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;

public class AccuWeatherMapper implements WeatherMapper {
    /**
     * Set by the first getInstance call and never replaced afterwards; only read or written inside
     * that synchronized method, so it is guarded by the class lock.
     */
    private static AccuWeatherMapper mInstance;

    // All mappers are keyed by AccuWeather icon id.
    private final SparseIntArray mIconMapper = new SparseIntArray();
    /**
     * Holds the same 40 keys as mIconMapper but points at the ic_ drawable set; getIcon reads it
     * for Effect.SHADOW. Ids 9, 10, 27 and 28, and anything outside 1 to 44, are absent from both
     * icon tables.
     */
    private final SparseIntArray mIconWidgetMapper = new SparseIntArray();

    /**
     * Day and night form a pair: getBackgroundDrawableId reads one of them and, on a miss, the
     * other. An id therefore needs an entry in only one of the two to get a background.
     */
    private final SparseIntArray mBackgroundMapperDay = new SparseIntArray();
    private final SparseIntArray mBackgroundMapperNight = new SparseIntArray();

    /**
     * Winter counterparts of the two tables above, with exactly the same keys. The snow ids point
     * at the same day_snow and night_snow drawables the non-winter tables use, so the winter flag
     * changes only the non-snow backgrounds.
     */
    private final SparseIntArray mBackgroundMapperWinterDay = new SparseIntArray();
    private final SparseIntArray mBackgroundMapperWinterNight = new SparseIntArray();

    /**
     * Each map method writes only its own table, so the order of these calls does not matter. All
     * six tables are complete before the constructor returns, and getInstance stores the instance
     * only after that.
     */
    private AccuWeatherMapper() {
        mapIcons();
        mapWidgetIcons();

        mapDayBackgrounds();
        mapNightBackgrounds();

        mapDayWinterBackgrounds();
        mapNightWinterBackgrounds();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build
     * and store a separate instance. Later calls still take the lock, but they only return the
     * stored instance.
     */
    public static synchronized AccuWeatherMapper getInstance() {
        if (mInstance == null) {
            mInstance = new AccuWeatherMapper();
        }
        return mInstance;
    }

    /**
     * Covers ids 1 to 8, 11 to 26 and 29 to 32. Night-only ids such as 33 to 44 have no entry
     * here, so during the day they reach a background only through the fallback to the night
     * table.
     */
    private void mapDayBackgrounds() {
        mBackgroundMapperDay.put(1, R.drawable.day_clearsky);
        mBackgroundMapperDay.put(2, R.drawable.day_clearsky);
        mBackgroundMapperDay.put(3, R.drawable.day_partlycloudy);
        mBackgroundMapperDay.put(4, R.drawable.day_partlycloudy);
        mBackgroundMapperDay.put(5, R.drawable.day_clearsky);
        mBackgroundMapperDay.put(6, R.drawable.day_cloudy);
        mBackgroundMapperDay.put(7, R.drawable.day_cloudy);
        mBackgroundMapperDay.put(8, R.drawable.day_cloudy);
        mBackgroundMapperDay.put(11, R.drawable.day_fog);
        mBackgroundMapperDay.put(12, R.drawable.day_rain);
        mBackgroundMapperDay.put(13, R.drawable.day_rain);
        mBackgroundMapperDay.put(14, R.drawable.day_rain);
        mBackgroundMapperDay.put(15, R.drawable.day_rain);
        mBackgroundMapperDay.put(16, R.drawable.day_rain);
        mBackgroundMapperDay.put(17, R.drawable.day_cloudy);
        mBackgroundMapperDay.put(18, R.drawable.day_rain);
        mBackgroundMapperDay.put(19, R.drawable.day_snow);
        mBackgroundMapperDay.put(20, R.drawable.day_snow);
        mBackgroundMapperDay.put(21, R.drawable.day_snow);
        mBackgroundMapperDay.put(22, R.drawable.day_snow);
        mBackgroundMapperDay.put(23, R.drawable.day_snow);
        mBackgroundMapperDay.put(24, R.drawable.day_snow);
        mBackgroundMapperDay.put(25, R.drawable.day_snow);
        mBackgroundMapperDay.put(26, R.drawable.day_snow);
        mBackgroundMapperDay.put(29, R.drawable.day_snow);
        mBackgroundMapperDay.put(30, R.drawable.day_clearsky);
        mBackgroundMapperDay.put(31, R.drawable.day_partlycloudy);
        mBackgroundMapperDay.put(32, R.drawable.day_partlycloudy);
    }
    /**
     * Uses the same keys as mapDayBackgrounds. The snow ids 19 to 26 and 29 keep the non-winter
     * day_snow image, while every other id takes its winter_day_ variant.
     */
    private void mapDayWinterBackgrounds() {
        mBackgroundMapperWinterDay.put(1, R.drawable.winter_day_clearsky);
        mBackgroundMapperWinterDay.put(2, R.drawable.winter_day_clearsky);
        mBackgroundMapperWinterDay.put(3, R.drawable.winter_day_partlycloudy);
        mBackgroundMapperWinterDay.put(4, R.drawable.winter_day_partlycloudy);
        mBackgroundMapperWinterDay.put(5, R.drawable.winter_day_clearsky);
        mBackgroundMapperWinterDay.put(6, R.drawable.winter_day_cloudy);
        mBackgroundMapperWinterDay.put(7, R.drawable.winter_day_cloudy);
        mBackgroundMapperWinterDay.put(8, R.drawable.winter_day_cloudy);
        mBackgroundMapperWinterDay.put(11, R.drawable.winter_day_fog);
        mBackgroundMapperWinterDay.put(12, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(13, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(14, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(15, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(16, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(17, R.drawable.winter_day_cloudy);
        mBackgroundMapperWinterDay.put(18, R.drawable.winter_day_rain);
        mBackgroundMapperWinterDay.put(19, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(20, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(21, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(22, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(23, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(24, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(25, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(26, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(29, R.drawable.day_snow);
        mBackgroundMapperWinterDay.put(30, R.drawable.winter_day_clearsky);
        mBackgroundMapperWinterDay.put(31, R.drawable.winter_day_partlycloudy);
        mBackgroundMapperWinterDay.put(32, R.drawable.winter_day_partlycloudy);
    }
    /**
     * SparseIntArray keeps its keys sorted and binary-searches them on get, so the unsorted order
     * of these puts has no effect on lookups. If a key were put twice, only the last value would
     * be kept.
     */
    private void mapIcons() {
        mIconMapper.put(1, R.drawable.sunny);
        mIconMapper.put(30, R.drawable.hot);
        mIconMapper.put(5, R.drawable.sun_haze);
        mIconMapper.put(2, R.drawable.sun_partly_cloudy);
        mIconMapper.put(3, R.drawable.sun_mostly_cloudy);
        mIconMapper.put(4, R.drawable.sun_partly_cloudy);
        mIconMapper.put(21, R.drawable.partly_sunny_with_sleek);
        mIconMapper.put(14, R.drawable.partly_sunny_with_showers);
        mIconMapper.put(6, R.drawable.mostly_cloudy);
        mIconMapper.put(7, R.drawable.cloudy);
        mIconMapper.put(8, R.drawable.cloudy);
        mIconMapper.put(11, R.drawable.fog);
        mIconMapper.put(12, R.drawable.showers);
        mIconMapper.put(13, R.drawable.mostly_cloudy_with_showers);
        mIconMapper.put(39, R.drawable.night_partly_cloudy_with_showers);
        mIconMapper.put(40, R.drawable.night_mostly_cloudy_with_showers);
        mIconMapper.put(18, R.drawable.rain);
        mIconMapper.put(15, R.drawable.thunder);
        mIconMapper.put(16, R.drawable.thunder);
        mIconMapper.put(17, R.drawable.partly_sunny_with_thunder);
        mIconMapper.put(41, R.drawable.thunder);
        mIconMapper.put(42, R.drawable.thunder);
        mIconMapper.put(32, R.drawable.windy);
        mIconMapper.put(33, R.drawable.night);
        mIconMapper.put(37, R.drawable.night_haze);
        mIconMapper.put(34, R.drawable.night_partly_cloudy);
        mIconMapper.put(35, R.drawable.night_partly_cloudy);
        mIconMapper.put(36, R.drawable.night_partly_cloudy);
        mIconMapper.put(38, R.drawable.night_mostly_cloudy);
        mIconMapper.put(25, R.drawable.sleet);
        mIconMapper.put(26, R.drawable.sleet);
        mIconMapper.put(29, R.drawable.sleet);
        mIconMapper.put(19, R.drawable.sleet);
        mIconMapper.put(20, R.drawable.sleet);
        mIconMapper.put(43, R.drawable.sleet);
        mIconMapper.put(44, R.drawable.snow);
        mIconMapper.put(22, R.drawable.snow);
        mIconMapper.put(23, R.drawable.snow);
        mIconMapper.put(24, R.drawable.ice);
        mIconMapper.put(31, R.drawable.ice);
    }
    /**
     * Has no entries for 1 to 6 or for 13, 14, 16, 17, 20, 21 and 23, so at night those ids fall
     * back to their day backgrounds. For example, id 1 at night returns day_clearsky.
     */
    private void mapNightBackgrounds() {
        mBackgroundMapperNight.put(7, R.drawable.night_cloudy);
        mBackgroundMapperNight.put(8, R.drawable.night_cloudy);
        mBackgroundMapperNight.put(11, R.drawable.night_cloudy);
        mBackgroundMapperNight.put(12, R.drawable.night_rain);
        mBackgroundMapperNight.put(15, R.drawable.night_rain);
        mBackgroundMapperNight.put(18, R.drawable.night_rain);
        mBackgroundMapperNight.put(19, R.drawable.night_snow);
        mBackgroundMapperNight.put(22, R.drawable.night_snow);
        mBackgroundMapperNight.put(24, R.drawable.night_snow);
        mBackgroundMapperNight.put(25, R.drawable.night_snow);
        mBackgroundMapperNight.put(26, R.drawable.night_snow);
        mBackgroundMapperNight.put(29, R.drawable.night_snow);
        mBackgroundMapperNight.put(30, R.drawable.night_clearsky);
        mBackgroundMapperNight.put(31, R.drawable.night_partlycloudy);
        mBackgroundMapperNight.put(32, R.drawable.night_partlycloudy);
        mBackgroundMapperNight.put(33, R.drawable.night_clearsky);
        mBackgroundMapperNight.put(34, R.drawable.night_clearsky);
        mBackgroundMapperNight.put(35, R.drawable.night_partlycloudy);
        mBackgroundMapperNight.put(36, R.drawable.night_partlycloudy);
        mBackgroundMapperNight.put(37, R.drawable.night_clearsky);
        mBackgroundMapperNight.put(38, R.drawable.night_cloudy);
        mBackgroundMapperNight.put(39, R.drawable.night_rain);
        mBackgroundMapperNight.put(40, R.drawable.night_rain);
        mBackgroundMapperNight.put(41, R.drawable.night_rain);
        mBackgroundMapperNight.put(42, R.drawable.night_rain);
        mBackgroundMapperNight.put(43, R.drawable.night_snow);
        mBackgroundMapperNight.put(44, R.drawable.night_snow);
    }
    /**
     * Uses the same keys as mapNightBackgrounds. Snow ids keep the non-winter night_snow image,
     * and the other ids take winter_night_ variants.
     */
    private void mapNightWinterBackgrounds() {
        mBackgroundMapperWinterNight.put(7, R.drawable.winter_night_cloudy);
        mBackgroundMapperWinterNight.put(8, R.drawable.winter_night_cloudy);
        mBackgroundMapperWinterNight.put(11, R.drawable.winter_night_cloudy);
        mBackgroundMapperWinterNight.put(12, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(15, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(18, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(19, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(22, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(24, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(25, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(26, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(29, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(30, R.drawable.winter_night_clearsky);
        mBackgroundMapperWinterNight.put(31, R.drawable.winter_night_partlycloudy);
        mBackgroundMapperWinterNight.put(32, R.drawable.winter_night_partlycloudy);
        mBackgroundMapperWinterNight.put(33, R.drawable.winter_night_clearsky);
        mBackgroundMapperWinterNight.put(34, R.drawable.winter_night_clearsky);
        mBackgroundMapperWinterNight.put(35, R.drawable.winter_night_partlycloudy);
        mBackgroundMapperWinterNight.put(36, R.drawable.winter_night_partlycloudy);
        mBackgroundMapperWinterNight.put(37, R.drawable.winter_night_clearsky);
        mBackgroundMapperWinterNight.put(38, R.drawable.winter_night_cloudy);
        mBackgroundMapperWinterNight.put(39, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(40, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(41, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(42, R.drawable.winter_night_rain);
        mBackgroundMapperWinterNight.put(43, R.drawable.night_snow);
        mBackgroundMapperWinterNight.put(44, R.drawable.night_snow);
    }

    /**
     * Mirrors mapIcons key for key, so SHADOW and FLAT always agree on which ids have an icon. A
     * new id has to be added to both methods, or one effect will return -1 for it.
     */
    private void mapWidgetIcons() {
        mIconWidgetMapper.put(1, R.drawable.ic_sunny);
        mIconWidgetMapper.put(30, R.drawable.ic_hot);
        mIconWidgetMapper.put(5, R.drawable.ic_sun_haze);
        mIconWidgetMapper.put(2, R.drawable.ic_sun_partly_cloudy);
        mIconWidgetMapper.put(3, R.drawable.ic_sun_mostly_cloudy);
        mIconWidgetMapper.put(4, R.drawable.ic_sun_partly_cloudy);
        mIconWidgetMapper.put(21, R.drawable.ic_partly_sunny_with_sleek);
        mIconWidgetMapper.put(14, R.drawable.ic_partly_sunny_with_showers);
        mIconWidgetMapper.put(6, R.drawable.ic_mostly_cloudy);
        mIconWidgetMapper.put(7, R.drawable.ic_cloudy);
        mIconWidgetMapper.put(8, R.drawable.ic_cloudy);
        mIconWidgetMapper.put(11, R.drawable.ic_fog);
        mIconWidgetMapper.put(12, R.drawable.ic_showers);
        mIconWidgetMapper.put(13, R.drawable.ic_mostly_cloudy_with_showers);
        mIconWidgetMapper.put(39, R.drawable.ic_night_partly_cloudy_with_showers);
        mIconWidgetMapper.put(40, R.drawable.ic_night_mostly_cloudy_with_showers);
        mIconWidgetMapper.put(18, R.drawable.ic_rain);
        mIconWidgetMapper.put(15, R.drawable.ic_thunder);
        mIconWidgetMapper.put(16, R.drawable.ic_thunder);
        mIconWidgetMapper.put(17, R.drawable.ic_partly_sunny_with_thunder);
        mIconWidgetMapper.put(41, R.drawable.ic_thunder);
        mIconWidgetMapper.put(42, R.drawable.ic_thunder);
        mIconWidgetMapper.put(32, R.drawable.ic_windy);
        mIconWidgetMapper.put(33, R.drawable.ic_night);
        mIconWidgetMapper.put(37, R.drawable.ic_night_haze);
        mIconWidgetMapper.put(34, R.drawable.ic_night_partly_cloudy);
        mIconWidgetMapper.put(35, R.drawable.ic_night_partly_cloudy);
        mIconWidgetMapper.put(36, R.drawable.ic_night_partly_cloudy);
        mIconWidgetMapper.put(38, R.drawable.ic_night_mostly_cloudy);
        mIconWidgetMapper.put(25, R.drawable.ic_sleet);
        mIconWidgetMapper.put(26, R.drawable.ic_sleet);
        mIconWidgetMapper.put(29, R.drawable.ic_sleet);
        mIconWidgetMapper.put(19, R.drawable.ic_sleet);
        mIconWidgetMapper.put(20, R.drawable.ic_sleet);
        mIconWidgetMapper.put(43, R.drawable.ic_sleet);
        mIconWidgetMapper.put(44, R.drawable.ic_snow);
        mIconWidgetMapper.put(22, R.drawable.ic_snow);
        mIconWidgetMapper.put(23, R.drawable.ic_snow);
        mIconWidgetMapper.put(24, R.drawable.ic_ice);
        mIconWidgetMapper.put(31, R.drawable.ic_ice);
    }

    /**
     * First looks up the table for the given season and time of day, then the same season's table
     * for the opposite time of day. It returns -1 only when both miss. A lookup never crosses
     * between the winter and non-winter tables, so the isWinter flag always decides which set of
     * images can come back.
     */
    @Override
    public int getBackgroundDrawableId(final int iconId, final boolean isDay, final boolean isWinter) {
        int backgroundId;
        if (isWinter) {
            if (isDay) {
                backgroundId = mBackgroundMapperWinterDay.get(iconId, -1);
            } else {
                backgroundId = mBackgroundMapperWinterNight.get(iconId, -1);
            }
            // The fallback lets night-only ids work by day and day-only ids work at night. For
            // example, id 33 with isDay true and isWinter true misses the winter-day table, then
            // finds winter_night_clearsky.
            if (backgroundId == -1) {
                backgroundId = isDay ? mBackgroundMapperWinterNight.get(iconId, -1) : mBackgroundMapperWinterDay.get(iconId, -1);
            }
        } else {
            if (isDay) {
                backgroundId = mBackgroundMapperDay.get(iconId, -1);
            } else {
                backgroundId = mBackgroundMapperNight.get(iconId, -1);
            }
            // For example, id 1 with isDay false misses the night table, then returns
            // day_clearsky. Id 9 misses both tables and stays -1, so callers have to check for
            // that value before using the result as a resource.
            if (backgroundId == -1) {
                backgroundId = isDay ? mBackgroundMapperNight.get(iconId, -1) : mBackgroundMapperDay.get(iconId, -1);
            }
        }
        return backgroundId;
    }

    /**
     * Picks the table by effect, SHADOW for the ic_ set and FLAT for the plain set, and returns -1
     * for an id absent from it; id 28, for instance, gives -1 with either effect. A null effect
     * makes the switch throw NullPointerException before any lookup is made.
     */
    public int getIcon(int backendId, Effect effect) {
        SparseIntArray mapper;
        switch (effect) {
            case SHADOW:
                mapper = mIconWidgetMapper;
                break;
            case FLAT:
                mapper = mIconMapper;
                break;
            // Reached only by an Effect constant that has no case here. It throws instead of
            // returning -1, so a missing table is not mistaken for an unknown id.
            default:
                throw new IllegalArgumentException("Unsupported effect: " + effect);
        }
        return mapper.get(backendId, -1);
    }
}
