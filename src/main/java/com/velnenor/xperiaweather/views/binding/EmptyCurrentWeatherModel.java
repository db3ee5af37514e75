/*
 * Used in place of CurrentWeatherModel when the cursor has no row, and returned by its
 * newInstance. It sets hasData false and overrides every getter that would read the unset fields.
 * Visible temperatures show no-value symbols, while descriptions, links and text are empty strings
 * so that accessibility text stays empty.
 */
package com.velnenor.xperiaweather.views.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velnenor.xperiaweather.utils.Utils;

class EmptyCurrentWeatherModel extends CurrentWeatherModel {

    EmptyCurrentWeatherModel(Context context) {
        super(context);
        hasData = false;
    }

    @Override
    public String getCurrentTemperature() {
        // The main temperature uses the full no-value symbol; high and low use the short form.
        return Utils.getNoValueSymbol(context);
    }

    @Override
    public String getCurrentTemperatureHigh() {
        return Utils.getShortNoValueSymbol(context);
    }

    @Override
    public String getCurrentTemperatureLow() {
        return Utils.getShortNoValueSymbol(context);
    }

    @Override
    public String getCurrentTemperatureDescription() {
        return "";
    }

    @Override
    public String getCurrentTemperatureHighDescription() {
        return "";
    }

    @Override
    public String getCurrentTemperatureLowDescription() {
        return "";
    }

    @Override
    public String getCurrentTime() {
        return "";
    }

    @Override
    public String getForecastHourlyUrl() {
        return "";
    }

    @Override
    public String getRealFeel() {
        return "";
    }

    @Override
    public String getRealFeelDescription() {
        return "";
    }

    @Override
    public Drawable getWeatherIcon() {
        // Returns null to match hasWeatherIcon returning false.
        return null;
    }

    @Override
    public String getWeatherSummary() {
        return "";
    }

    @Override
    public String getWeatherSummaryDescription() {
        return "";
    }

    @Override
    public boolean hasWeatherIcon() {
        return false;
    }

    @Override
    public boolean isSameTimeZone() {
        // Returns true because there is no offset to compare.
        return true;
    }
}
