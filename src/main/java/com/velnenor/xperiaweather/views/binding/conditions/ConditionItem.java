/*
 * Turns the current row of a weather cursor into the text, icon and accessibility description
 * shown in one slot of the main weather card. getConditionItem picks a mapper for the chosen
 * ConditionSegment, and that mapper reads its own columns from the row, formats them through Utils
 * and builds the item. Each mapper only reads the row the cursor already points at, so the caller
 * has to position the cursor first. Mappers that depend on user units hold the
 * WeatherApplicationSettings they were created with; the others keep no state.
 */
package com.velnenor.xperiaweather.views.binding.conditions;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.CompatUtils;
import com.velnenor.xperiaweather.utils.TemperatureUnit;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.utils.WindSpeedUnit;

import java.util.Locale;

/**
 * Represents the UI data of the condition items in the main weather card.
 */
public final class ConditionItem {
    /**
     * Spoken description for the icon; it stays null for a wind item when no wind-speed unit is
     * available.
     */
    public String drawableDescription;
    public Drawable drawable;
    public String text;

    private ConditionItem(String text, int drawableResource, String drawableDescription, Context
            context) {
        // Resolves the resource id to a vector drawable through CompatUtils, so mappers with a
        // fixed icon only pass its id.
        this(text, CompatUtils.getVectorDrawable(context, drawableResource), drawableDescription);
    }

    /**
     * Takes an already built drawable; the sunrise/sunset mapper uses it to pass a mirrored
     * bitmap.
     */
    private ConditionItem(String text, Drawable drawable, String drawableDescription) {
        this.text = text;
        this.drawable = drawable;
        this.drawableDescription = drawableDescription;
    }

    /**
     * Builds a fresh mapper on each call and delegates to it; an unknown segment throws
     * IllegalArgumentException, and a missing column throws from getColumnIndexOrThrow.
     */
    static ConditionItem getConditionItem(@NonNull ConditionSegment conditionSegment,
            @NonNull Cursor cursor, @NonNull Context context,
            @NonNull WeatherApplicationSettings weatherApplicationSettings) {
        return getConditionMapper(conditionSegment, weatherApplicationSettings)
                .getConditionItem(cursor, context);
    }

    private static ConditionMapper getConditionMapper(
            @NonNull ConditionSegment conditionSegment,
            @NonNull WeatherApplicationSettings weatherApplicationSettings) {
        switch (conditionSegment) {
            case PRECIPITATION:
                return new PrecipitationMapper(weatherApplicationSettings);
            // HIGHLOW has no item of its own here, so it logs an error and falls back to the
            // precipitation item rather than throwing.
            case HIGHLOW:
                Log.e(ConditionItem.class.getSimpleName(),
                        "High/low temperature is not a valid condition segment");
                return new PrecipitationMapper(weatherApplicationSettings);
            case WINDSPEED:
                return new WindSpeedMapper(weatherApplicationSettings);
            case SUNRISESUNSET:
                return new SunriseSunsetMapper();
            case HUMIDITY:
                return new HumidityMapper();
            case UVINDEX:
                return new UvIndexMapper();
            default:
                throw new IllegalArgumentException("Unrecognized ConditionSegment "
                        + conditionSegment);
        }
    }

    /**
     * One implementation per segment; each reads the row and returns a complete item.
     */
    private interface ConditionMapper {
        ConditionItem getConditionItem(Cursor cursor, Context context);
    }

    private static class PrecipitationMapper implements ConditionMapper {
        private WeatherApplicationSettings mWeatherApplicationSettings;

        PrecipitationMapper(@NonNull WeatherApplicationSettings weatherApplicationSettings) {
            mWeatherApplicationSettings = weatherApplicationSettings;
        }

        @Override
        public ConditionItem getConditionItem(Cursor cursor, Context context) {
            // The probability column is read as a double and converted with Utils.turnToInt before
            // it is formatted as a percent.
            int chanceOfPrecipitation =
                    Utils.turnToInt(cursor.getDouble(cursor.getColumnIndexOrThrow(
                            "Forecast_Day_PrecipitationProbability")));
            double totalLiquid =
                    cursor.getDouble(cursor.getColumnIndexOrThrow(
                            "Condition_PrecipitationSummary_Past3Hours_Imperial_Value"));
            TemperatureUnit temperatureUnit =
                    mWeatherApplicationSettings.getTemperatureUnit(context.getResources());
            // The imperial past-three-hours amount is handed to Utils together with the user's
            // temperature unit rather than a separate precipitation unit.
            String precipitationSummary = Utils.setPrecipitationSummary(context, temperatureUnit,
                    (float) totalLiquid);
            return setChanceOfPrecipitation(chanceOfPrecipitation, precipitationSummary, context);
        }

        private ConditionItem setChanceOfPrecipitation(int chance, String precipitationSummary,
                Context context) {
            String percent = Utils.formatPercent(context, chance);
            String cdText = String.format("%s %s",
                    context.getString(R.string.chance_of_precipitation), percent);
            // The summary is appended directly after the percent with no separator, while the
            // description uses only the chance: a chance of 40 gives the chance label followed by
            // the formatted 40 percent.
            String text = percent + precipitationSummary;
            return new ConditionItem(text, R.drawable.umbrella, cdText, context);
        }
    }

    private static class WindSpeedMapper implements ConditionMapper {
        private WeatherApplicationSettings mWeatherApplicationSettings;

        WindSpeedMapper(@NonNull WeatherApplicationSettings weatherApplicationSettings) {
            mWeatherApplicationSettings = weatherApplicationSettings;
        }

        @Override
        public ConditionItem getConditionItem(Cursor cursor, Context context) {
            WindSpeedUnit unit = mWeatherApplicationSettings.getWindSpeedUnit(
                    context.getResources());
            double speed =
                    cursor.getDouble(cursor.getColumnIndexOrThrow(
                            "Condition_Wind_Speed_Imperial_Value"));
            // Fixed to IMPERIAL because the speed column read above holds the imperial value; the
            // user's wind-speed unit is passed separately to formatSpeed.
            TemperatureUnit metric = TemperatureUnit.IMPERIAL;

            return setWindText(context, speed, metric, unit);
        }

        private ConditionItem setWindText(Context context, double speed,
                TemperatureUnit metric, WindSpeedUnit units) {
            String speedString;
            String cdText;
            // Since metric is always IMPERIAL, only a null wind-speed unit from settings reaches
            // the else branch, which shows the short no-value symbol and leaves the description
            // null.
            if (metric != null && units != null) {
                speedString = Utils.formatSpeed(context, (float) speed, metric, units);
                cdText = String.format("%s %s", context.getString(R.string.wind_speed),
                        speedString);
            } else {
                speedString = Utils.getShortNoValueSymbol(context);
                cdText = null;
            }
            return new ConditionItem(speedString, R.drawable.wind, cdText, context);
        }
    }

    private static class SunriseSunsetMapper implements ConditionMapper {

        @Override
        public ConditionItem getConditionItem(Cursor cursor, Context context) {
            // Both epochs are stored as doubles and converted to long; the GMT offset comes from
            // the same row through Utils.getGmtOffset.
            long sunriseEpoch = Utils.turnToLong(
                    cursor.getDouble(cursor.getColumnIndexOrThrow("Forecast_Sun_EpochRise")));
            long sunsetEpoch = Utils.turnToLong(
                    cursor.getDouble(cursor.getColumnIndexOrThrow("Forecast_Sun_EpochSet")));
            float gmtOffset = Utils.getGmtOffset(cursor);

            return setSunriseSunset(sunriseEpoch, sunsetEpoch, gmtOffset, context);
        }

        private ConditionItem setSunriseSunset(long sunrise, long sunset, float gmtOffset,
                Context context) {
            String text = Utils.getSunriseSunsetText(context, sunrise, sunset, gmtOffset);
            String cdText = String.format("%s %s", context.getString(R.string.sunset_sunrise), text);

            Drawable sunUpDown = CompatUtils.getVectorDrawable(context, R.drawable.sun_up_down);
            // In right-to-left layouts the icon is rendered to a bitmap and mirrored, which is why
            // this item uses the drawable constructor instead of a resource id.
            if (Utils.isRtlLayoutDirection(context)) {
                sunUpDown = new BitmapDrawable(context.getResources(), Utils.mirrorBitmap(
                                Utils.getBitmap(sunUpDown)));
            }

            return new ConditionItem(text, sunUpDown, cdText);
        }
    }

    private static class HumidityMapper implements ConditionMapper {

        @Override
        public ConditionItem getConditionItem(Cursor cursor, Context context) {
            // Relative humidity is converted to an int via Utils.turnToInt and shown as a percent;
            // the same percent follows the humidity label in the description.
            int humidity = Utils.turnToInt(cursor.getDouble(cursor.getColumnIndexOrThrow(
                    "Condition_RelativeHumidity")));
            return setHumidityText(humidity, context);
        }

        private ConditionItem setHumidityText(int humidity, Context context) {
            String percent = Utils.formatPercent(context, humidity);
            String cdText = String.format("%s %s", context.getString(R.string.humidity), percent);
            return new ConditionItem(percent, R.drawable.humidity, cdText, context);
        }
    }

    private static class UvIndexMapper implements ConditionMapper {

        @Override
        public ConditionItem getConditionItem(Cursor cursor, Context context) {
            int uvIndex = Utils.turnToInt(cursor.getDouble(cursor.getColumnIndexOrThrow(
                    "Condition_UVIndex")));
            String uvIndexText = cursor.getString(cursor.getColumnIndexOrThrow(
                    "Condition_UVIndexText"));

            return setUvIndexText(uvIndex, uvIndexText, context);
        }

        private ConditionItem setUvIndexText(int uvIndex, String uvIndexText, Context context) {
            // Uses the default locale for the number, so index 5 with the text Moderate gives 5 -
            // Moderate; the description then puts the UV label before that text.
            String text = String.format(Locale.getDefault(), "%d - %s", uvIndex, uvIndexText);
            String cdText = String.format("%s %s", context.getString(R.string.uv_index), text);
            return new ConditionItem(text, R.drawable.uv, cdText, context);
        }
    }
}
