/*
 * Holds one day of the forecast list, built from the cursor's current row and a day label from the
 * caller. The constructor reads everything at once: it maps the provider icon code to a flat-style
 * drawable, rounds the max and min temperatures into a prebuilt styled high/low span, and derives
 * the hourly link from the daily one. The getters only return those stored values.
 */
package com.velnenor.xperiaweather.views.binding;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.utils.Utils;

public class ForecastItemModel {
    private String forecastDay;
    /**
     * Kept only to derive forecastHourlyUrl.
     */
    private String forecastDailyUrl;
    private String forecastHourlyUrl;
    private Drawable forecastWeatherIcon;
    private String forecastWeatherIconDescription;
    private Spannable forecastTemperature;

    /**
     * Reads whatever row the cursor is on now, so the caller must position it first; a missing
     * column throws.
     */
    public ForecastItemModel(Context context, Cursor c, String day) {

        int weatherIcon = c.getInt(c.getColumnIndexOrThrow(
                "Forecast_Day_Icon"));
        WeatherMapper weatherMapper  = new WeatherFactoryAccu().createWeatherMapper();
        int accuforecastWeatherIcon = weatherMapper.getIcon(weatherIcon, WeatherMapper.Effect.FLAT);
        forecastWeatherIcon = context.getDrawable(accuforecastWeatherIcon);

        forecastWeatherIconDescription = c.getString(c.getColumnIndexOrThrow(
                "Forecast_Day_IconPhrase"));
        forecastDay = day;

        // Math.round rounds half up, so 21.5 becomes 22 and -2.5 becomes -2; CurrentWeatherModel
        // uses Utils.turnToInt instead.
        int forecastMax = (int) Math.round(c.getDouble(c.getColumnIndexOrThrow(
                Utils.getForecastMaxTemperatureColumnName(context))));
        int forecastMin = (int) Math.round(c.getDouble(c.getColumnIndexOrThrow(
                Utils.getForecastMinTemperatureColumnName(context))));
        setForecastTemperature(context, forecastMax, forecastMin);
        forecastDailyUrl = c.getString(c.getColumnIndexOrThrow(
                Utils.getForecastDayMobileLinkColumnName(context)));
        forecastHourlyUrl = Utils.getHourlyFromDailyForecastUrl(forecastDailyUrl);
    }

    public String getForecastDay() {
        return forecastDay;
    }

    public Drawable getForecastWeatherIcon() {
        return forecastWeatherIcon;
    }

    public String getForecastWeatherIconDescription() {
        return forecastWeatherIconDescription;
    }

    public Spannable getForecastTemperature() {
        return forecastTemperature;
    }

    public String getForecastHourlyUrl() {
        return forecastHourlyUrl;
    }

    private void setForecastTemperature(Context context, int max, int min) {
        forecastTemperature = Utils.getHighLowTemperatureText(context, max, min);
    }
}
