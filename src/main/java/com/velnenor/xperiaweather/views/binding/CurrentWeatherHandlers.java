/*
 * Callback for a tap on the current temperature, given the shown model.
 */
package com.velnenor.xperiaweather.views.binding;

public interface CurrentWeatherHandlers {
    void onTemperatureClicked(CurrentWeatherModel currentWeatherModel);
}
