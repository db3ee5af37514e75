package com.velnenor.weatherservice.forecast;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import fetchers.Utils;
import fetchers.retrofit.AccuWeatherApiKey;
import fetchers.retrofit.RetrofitManager;

/**
 * Builds the AccuWeather request URLs of the brokers. The paths and options are those the current
 * client (fetchers.retrofit.AccuWeather) uses, plus the 12-hour hourly forecast. Every URL carries
 * the apikey and language parameters; "english" requests ask for "en-us" instead of the user's
 * language.
 */
public final class RequestBuilder {

    /**
     * The language the English fallback requests ask for, as RetrofitManager's fallback does.
     */
    private static final String ENGLISH = "en-us";

    private RequestBuilder() {
    }

    /**
     * The system property weather.base.url, when set, replaces the AccuWeather host, e.g.
     * "http://localhost:8080/". A missing trailing '/' is added.
     */
    private static String getBaseUrl() {
        String base = System.getProperty("weather.base.url");
        if (base == null || base.isEmpty()) {
            base = "https://" + RetrofitManager.URL_PREFIX + ".accuweather.com/";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * AccuWeatherApiKey reads its first part through Context.getString, which asks getResources()
     * for the string; the brokers hand over only Resources, so a context that answers with them is
     * enough.
     */
    private static String getApiKey(final Resources resources) {
        Context context = new ContextWrapper(null) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        return new AccuWeatherApiKey(context).toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the base URL, the path, the apikey and language parameters and the given options.
     * For example path "alerts/v1/123" gives
     * "https://api.accuweather.com/alerts/v1/123?apikey=KEY&language=en-us".
     *
     * @param options further parameters, each starting with '&', or ""
     */
    private static URL build(Resources resources, String path, boolean english, String options) {
        String language = english ? ENGLISH : Utils.getDefaultSupportedLanguageCode(resources);
        String url = getBaseUrl() + path + "?apikey=" + encode(getApiKey(resources))
                + "&language=" + encode(language) + options;
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Only a bad weather.base.url gets here; handled like openInternetConnection does.
            throw new RuntimeException(e);
        }
    }

    /**
     * metric=true unless the unit is IMPERIAL, so a unit not yet set asks for metric values.
     */
    private static String getForecastOptions(TemperatureUnit unit) {
        return "&metric=" + (unit != TemperatureUnit.IMPERIAL) + "&details=true";
    }

    /**
     * Current conditions of a location; the reply holds both metric and imperial values.
     */
    public static URL buildCurrentRequestUrl(Resources resources, String id, boolean english) {
        return build(resources, "currentconditions/v1/" + encode(id) + ".json", english,
                "&metric=true&details=true");
    }

    /**
     * 5-day daily forecast in the given unit.
     *
     * @param english true for the English fallback; WeatherBroker passes true on its retry, after
     *                which it marks the set as being in the wrong locale.
     */
    public static URL buildForecastRequestUrl(Resources resources, String id,
            TemperatureUnit unit, boolean english) {
        return build(resources, "forecasts/v1/daily/5day/" + encode(id), english,
                getForecastOptions(unit));
    }

    /**
     * 12-hour hourly forecast in the given unit; english as for the daily forecast.
     */
    public static URL buildHourlyRequestUrl(Resources resources, String id,
            TemperatureUnit unit, boolean english) {
        return build(resources, "forecasts/v1/hourly/12hour/" + encode(id), english,
                getForecastOptions(unit));
    }

    /**
     * The location with the given location key.
     */
    public static URL buildLocationRequestUrlFromId(Resources resources, String id,
            boolean english) {
        return build(resources, "locations/v1/" + encode(id) + ".json", english, "");
    }

    /**
     * The location at a position; the query is "lat,lon", e.g. "59.33,18.07".
     */
    public static URL buildLocationRequestUrl(Resources resources, double latitude,
            double longitude, boolean english) {
        return build(resources, "locations/v1/cities/geoposition/search.json", english,
                "&q=" + encode(latitude + "," + longitude));
    }

    /**
     * Cities matching a text, found by autocomplete or by precise search as the current client
     * does; WeatherBroker's last retry turns autocomplete off.
     */
    public static URL buildFindLocationRequestUrl(Resources resources, String text,
            boolean english, boolean autocomplete) {
        String path = autocomplete ? "locations/v1/cities/autocomplete.json"
                : "locations/v1/cities/search.json";
        return build(resources, path, english, "&q=" + encode(text) + "&details=true");
    }

    /**
     * Weather alerts of a location, in the user's language.
     */
    public static URL buildAlertsRequestUrlFromId(Resources resources, String id) {
        return build(resources, "alerts/v1/" + encode(id), false, "");
    }
}
