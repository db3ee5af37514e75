/*
 * Fills the full weather widget with current conditions, a forecast and a background scaled to the
 * widget's current height. updateCurrentWeatherViews writes the city, temperatures, condition
 * text, RealFeel and icon. It also points the clock views at the city's time zone and formats the
 * date line as the calendar date in that city.
 */
package com.velnenor.xperiaweather.widget.uiupdater;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Applies data to widget views
 */
public class WeatherWidgetRemoteViewUpdater extends WidgetRemoteViewUpdater {

    @Override
    void populateCurrentWeatherView(Context context, RemoteViews views, WeatherSet weatherData) {
        populateCurrentWeatherView(context, views, weatherData, true);
    }

    @Override
    public void updateAppWidgetViews(Context context, RemoteViews views, WeatherSet data,
            int[] widgetSize, Bundle options, boolean darkTheme) {
        // The forecast population takes the size as a string rather than the raw array.
        String widgetSizeString = WidgetUtils.widgetSizeToString(widgetSize);

        populateCurrentWeatherView(context, views, data);
        populateForecastWeatherView(context, views, data, widgetSizeString);

        // widgetSize must hold at least CURRENT_HEIGHT.ordinal() + 1 entries, or this index
        // throws.
        setBackgroundImage(context, views, data,
                widgetSize[WidgetUtils.WidthHeight.CURRENT_HEIGHT.ordinal()], options, darkTheme);
    }

    @Override
    void updateCurrentWeatherViews(Context context, RemoteViews views,
            WeatherSet weatherData,
            CurrentCondition currentCondition,
            ForecastCondition todaysForecast) {
        // getLocation() and todaysForecast are dereferenced unchecked, so both must be non-null.
        views.setTextViewText(R.id.widget_city_name, weatherData.getLocation().getCity());
        views.setTextViewText(R.id.widget_current_temperature,
                Utils.getTemperatureText(context, currentCondition.getTemperature(), true));
        views.setTextViewText(R.id.widget_weather_condition, currentCondition.getWeatherText());
        views.setTextViewText(R.id.widget_low_temp,
                Utils.getTemperatureText(context, todaysForecast.getLowTemperature(), false));
        views.setTextViewText(R.id.widget_high_temp,
                Utils.getTemperatureText(context, todaysForecast.getHighTemperature(), false));
        WidgetUtils.setImageView(views, R.id.widget_current_weather_icon,
                mWeatherMapper.getIcon(currentCondition.getWeatherType(), false));
        views.setViewVisibility(R.id.widget_current_weather_icon, View.VISIBLE);

        String timeZoneID = Utils.getTimeZone(weatherData.getGmtOffset());
        // RemoteViews.setString calls the view's setTimeZone method by name with this ID, so both
        // target views must have that method.
        views.setString(R.id.widget_city_time, "setTimeZone", timeZoneID);
        views.setString(R.id.widget_am_pm, "setTimeZone", timeZoneID);

        // Set RealFeel temperature
        views.setTextViewText(R.id.widget_realfeel,
                Utils.formatRealFeel(context, currentCondition.getRealFeel()));

        // Shift the date by the difference between the city's and the device's time zone
        final TimeZone cityTz = TimeZone.getTimeZone(timeZoneID);
        final Calendar calendar = Calendar.getInstance(cityTz);
        final TimeZone tz = Calendar.getInstance().getTimeZone();

        // SimpleDateFormat prints in the device zone, so the instant is moved by the zone
        // difference, measured at the same moment on both sides. For example, with the city at
        // UTC+9 and the device at UTC+1, the offset is 32400000 − 3600000 = 28800000 ms. At 20:00
        // device time the date shown becomes the next day, which is already the city's date.
        final int offset = cityTz.getOffset(calendar.getTimeInMillis())
                - tz.getOffset(calendar.getTimeInMillis());
        if (offset != 0) {
            calendar.add(Calendar.MILLISECOND, offset);
        }
        // getBestDateTimePattern reorders the skeleton for the default locale, for example putting
        // the day before the month.
        views.setTextViewText(R.id.widget_day, new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, MMM d"),
                Locale.getDefault()).format(calendar.getTime()));
    }
}
