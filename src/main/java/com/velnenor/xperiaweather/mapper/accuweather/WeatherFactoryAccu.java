/*
 * Hands out the shared mapper instance instead of building a new one.
 */
package com.velnenor.xperiaweather.mapper.accuweather;

public class WeatherFactoryAccu {
    public AccuWeatherMapper createWeatherMapper() {
        return AccuWeatherMapper.getInstance();
    }
}
