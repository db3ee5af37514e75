/*
 * Fills the clock-and-weather widget's RemoteViews with current conditions only.
 * updateAppWidgetViews hands its data to populateCurrentWeatherView, and updateCurrentWeatherViews
 * writes the city, temperature and a single icon. updateRemoteViewsVisibility switches between the
 * setup view and the weather fragment, depending on whether data exists.
 */
package com.velnenor.xperiaweather.widget.uiupdater;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.WidgetUtils;

/**
 * Applies data to widget views
 */
public class ClockAndWeatherWidgetRemoteViewUpdater
        extends WidgetRemoteViewUpdater {

    @Override
    void populateCurrentWeatherView(Context context, RemoteViews views, WeatherSet weatherData) {
        // Passes false to the inherited four-argument overload, where
        // WeatherWidgetRemoteViewUpdater passes true in the same position.
        populateCurrentWeatherView(context, views, weatherData, false);
    }

    @Override
    public void updateAppWidgetViews(Context context, RemoteViews views, WeatherSet data,
            int[] widgetSize, Bundle options, boolean darkTheme) {
        // widgetSize, options and darkTheme go unused, so this widget gets neither a forecast row
        // nor a background image.
        populateCurrentWeatherView(context, views, data);
    }

    @Override
    protected void updateCurrentWeatherViews(Context context, RemoteViews views,
            WeatherSet weatherData, CurrentCondition currentCondition,
            ForecastCondition forecastCondition) {
        // getLocation() is dereferenced without a null check, so weatherData must carry a
        // location.
        views.setTextViewText(R.id.widget_city_name, weatherData.getLocation().getCity());
        views.setTextViewText(R.id.widget_current_temperature,
                Utils.getTemperatureText(context, currentCondition.getTemperature(), true));
        // The icon goes into one of two image views. Only the chosen one is made visible; the
        // other keeps whatever visibility it already had.
        if (Utils.isCurrentLocationEnabledInApp(context)) {
            WidgetUtils.setImageView(views, R.id.widget_current_weather_icon,
                    mWeatherMapper.getIcon(currentCondition.getWeatherType(), true));
            views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);
        } else {
            WidgetUtils.setImageView(views, R.id.widget_initial_weather_icon,
                    mWeatherMapper.getIcon(currentCondition.getWeatherType(), true));
            views.setViewVisibility(R.id.widget_initial_weather_icon, View.VISIBLE);
        }
    }

    @Override
    public void updateRemoteViewsVisibility(RemoteViews views, boolean hasWeatherData) {
        if (hasWeatherData) {
            views.setViewVisibility(R.id.combined_widget_setup, View.GONE);
            views.setViewVisibility(R.id.combined_widget_weather_fragment, View.VISIBLE);
            views.setViewVisibility(R.id.widget_city_name, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.combined_widget_setup, View.VISIBLE);
            views.setViewVisibility(R.id.combined_widget_weather_fragment, View.GONE);
            views.setViewVisibility(R.id.widget_city_name, View.GONE);
            // widget_location is hidden only in this branch; the data branch leaves it unchanged.
            views.setViewVisibility(R.id.widget_location, View.GONE);
        }
    }
}
