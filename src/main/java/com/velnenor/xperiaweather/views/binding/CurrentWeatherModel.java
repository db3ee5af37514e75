/*
 * Reads current conditions from the first row of a weather cursor and exposes them as display text
 * and accessibility descriptions for a view. newInstance chooses between this class and
 * EmptyCurrentWeatherModel. The private constructor fills every field at once, and the empty
 * subclass overrides each getter that would read those fields. Temperatures are kept as ints and
 * formatted through Utils on each getter call. The description getters use the unit read from
 * settings at construction. The hasData flag lets views tell the two cases apart.
 */
package com.velnenor.xperiaweather.views.binding;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.TemperatureUnit;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.TimeZone;

@SuppressWarnings("squid:S1448")
public class CurrentWeatherModel implements CardModel {

    private int currentTemperature;
    private int currentTemperatureHigh;
    private int currentTemperatureLow;
    /**
     * Utils.getTimeZone turns this into a zone id for both getCurrentTime and isSameTimeZone.
     */
    private float gmtOffset;

    private int realFeel;
    private String weatherSummary;
    private Drawable weatherIcon;

    /**
     * Read once at construction and used only by the description getters. It stays null in the
     * empty model, which overrides those getters.
     */
    private TemperatureUnit temperatureUnit;
    /**
     * Kept only to derive forecastHourlyUrl in the constructor.
     */
    private String forecastDailyUrl;
    private String forecastHourlyUrl;
    /**
     * Protected so EmptyCurrentWeatherModel can resolve its no-value symbols.
     */
    protected Context context;

    // This class aggregates information for the sake of
    // retrieving the exact temperature text on demand
    // For example, based on selected temp unit preference
    // and current locale

    boolean hasData = true;

    /**
     * Sets only the context and leaves every data field at its default; EmptyCurrentWeatherModel
     * relies on this and overrides every getter that would read those fields.
     */
    CurrentWeatherModel(Context context) {
        this.context = context;
    }

    /**
     * Expects the cursor to be on a row already; newInstance moves it to the first row. Every
     * lookup uses getColumnIndexOrThrow, so a missing column throws IllegalArgumentException
     * instead of giving a default. Several column names depend on the context through Utils.
     */
    private CurrentWeatherModel(Context context, Cursor cursor) {
        this.context = context;

        WeatherApplicationSettings settings = new WeatherApplicationSettings(context);
        temperatureUnit = settings.getTemperatureUnit(context.getResources());

        currentTemperature = Utils.turnToInt(
                cursor.getDouble(cursor.getColumnIndexOrThrow(
                        Utils.getCurrentTemperatureColumnName(context))));
        currentTemperatureHigh = Utils.turnToInt(
                cursor.getDouble(cursor.getColumnIndexOrThrow(
                        Utils.getForecastMaxTemperatureColumnName(context))));
        currentTemperatureLow = Utils.turnToInt(cursor.getDouble(cursor.getColumnIndexOrThrow(
                Utils.getForecastMinTemperatureColumnName(context))));

        int accuWeatherIcon = cursor.getInt(cursor.getColumnIndexOrThrow(
                "Condition_WeatherIcon"));
        // The stored provider icon code is mapped to a flat-style drawable resource, which is
        // resolved once here rather than on each getter call.
        WeatherMapper weatherMapper  = new WeatherFactoryAccu().createWeatherMapper();
        int weatherIcon = weatherMapper.getIcon(accuWeatherIcon, WeatherMapper.Effect.FLAT);
        this.weatherIcon = context.getDrawable(weatherIcon);

        String weatherText = cursor.getString(cursor.getColumnIndexOrThrow(
                "Condition_WeatherText"));
        weatherSummary =  weatherText;

        realFeel = Utils.turnToInt(cursor.getDouble(cursor.getColumnIndexOrThrow(
                Utils.getRealFeelColumnName(context))));

        gmtOffset = Utils.getGmtOffset(cursor);

        forecastDailyUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                Utils.getForecastDayMobileLinkColumnName(context)));
        // The hourly link is derived from the daily link, not read from a column of its own.
        forecastHourlyUrl = Utils.getHourlyFromDailyForecastUrl(forecastDailyUrl);
    }

    public static CurrentWeatherModel newInstance(Context context, Cursor cursor) {
        // moveToFirst is false for an empty cursor, so null and empty input both give the empty
        // model and this method never returns null.
        if (cursor != null && cursor.moveToFirst()) {
            return new CurrentWeatherModel(context, cursor);
        }
        return new EmptyCurrentWeatherModel(context);
    }

    // For accessibility purposes we need empty strings as content description
    // when there is no data available
    public boolean hasData() {
        return hasData;
    }

    public String getCurrentTime() {
        return Utils.getTimeZone(gmtOffset);
    }

    public String getCurrentTemperature() {
        // Only the main temperature asks for the label; high and low pass false.
        return formatTemperatureText(currentTemperature, true);
    }

    public String getCurrentTemperatureHigh() {
        return formatTemperatureText(currentTemperatureHigh, false);
    }

    public String getCurrentTemperatureLow() {
        return formatTemperatureText(currentTemperatureLow, false);
    }

    public Drawable getWeatherIcon() {
        return weatherIcon;
    }

    public String getWeatherSummary() {
        // A null or empty summary both become "", so the view never receives null here.
        return !TextUtils.isEmpty(weatherSummary) ? weatherSummary : "";
    }

    public String getRealFeel() {
        return Utils.formatRealFeel(context, realFeel);
    }

    // Used for the content description of the temperature

    public String getCurrentTemperatureDescription() {
        return formatTemperatureDescription(currentTemperature, temperatureUnit);
    }

    public String getCurrentTemperatureHighDescription() {
        return formatTemperatureDescription(currentTemperatureHigh, temperatureUnit);
    }

    public String getCurrentTemperatureLowDescription() {
        return formatTemperatureDescription(currentTemperatureLow, temperatureUnit);
    }

    public String getWeatherSummaryDescription() {
        return weatherSummary;
    }

    public String getRealFeelDescription() {
        return getRealFeel();
    }

    public String getForecastHourlyUrl() {
        return forecastHourlyUrl;
    }

    // Helpers
    public boolean hasWeatherIcon() {
        return weatherIcon != null;
    }

    /**
     * Compares offsets at the current instant, not zone ids, so two different zones that share an
     * offset right now count as the same. Example: if both give 3600000 ms now, the result is
     * true. If the id from Utils.getTimeZone is one TimeZone does not recognise, getTimeZone
     * returns GMT, so its offset is 0.
     */
    public boolean isSameTimeZone() {
        TimeZone currentTimeZone = TimeZone.getTimeZone(Utils.getTimeZone(gmtOffset));
        int currentOffset = currentTimeZone.getOffset(System.currentTimeMillis());
        int deviceOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return (currentOffset == deviceOffset);
    }

    private String formatTemperatureText(int temperature, boolean includeLabel) {
        return Utils.getTemperatureText(this.context, temperature, includeLabel);
    }

    private String formatTemperatureDescription(int temperature, TemperatureUnit unit) {
            // Joins the formatted degrees and the unit name with a single space.
            return String.format("%s %s", Utils.formatDegrees(context, temperature),
                    Utils.getTemperatureUnitText(context, unit));
    }

}
