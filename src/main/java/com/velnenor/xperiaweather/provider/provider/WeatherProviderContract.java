package com.velnenor.xperiaweather.provider.provider;

import android.net.Uri;

/**
 * Contract class for the weather provider.
 * <p/>
 * This class contains the URIs and broadcast actions of the provider.
 */
public final class WeatherProviderContract {

    /**
     * Contains all URIs that can be used with the provider.
     */
    public static class Uris {

        /**
         * URI to all cities.
         */
        public static final Uri CITIES
                = Uri.parse("content://com.velnenor.xperiaweather.provider/cities");

        /**
         * URI to all forecasts.
         */
        public static final Uri FORECASTS
                = Uri.parse("content://com.velnenor.xperiaweather.provider/forecasts");

        /**
         * URI to all alerts.
         */
        public static final Uri ALERTS
                = Uri.parse("content://com.velnenor.xperiaweather.provider/alerts");

        /**
         * URI to all conditions.
         */
        public static final Uri CONDITIONS
                = Uri.parse("content://com.velnenor.xperiaweather.provider/conditions");

        /**
         * URI to the aggregated weather data.
         */
        public static final Uri AGGREGATES
                = Uri.parse("content://com.velnenor.xperiaweather.provider/aggregates");

        /**
         * URI to the usage statistics of callers.
         */
        public static final Uri STATS
                = Uri.parse("content://com.velnenor.xperiaweather.provider/stats");

        /**
         * URI to search for cities.
         */
        public static final Uri SEARCH = Uri.parse("content://com.velnenor.xperiaweather.provider/search");

    }

    /**
     * Contains all broadcast actions you can use to listen to changes in the provider.
     */
    public static class Actions {

        /**
         * Broadcast when the city table changes.
         */
        public static final String ACTION_CITIES_CHANGED
                = "com.velnenor.xperiaweather.PROVIDER_" + "cities".toUpperCase();

        /**
         * Broadcast when the condition table changes.
         */
        public static final String ACTION_CONDITIONS_CHANGED
                = "com.velnenor.xperiaweather.PROVIDER_" + "conditions".toUpperCase();

        /**
         * Broadcast when the forecast table changes.
         */
        public static final String ACTION_FORECASTS_CHANGED
                = "com.velnenor.xperiaweather.PROVIDER_" + "forecasts".toUpperCase();

        /**
         * Broadcast when the alerts table changes.
         */
        public static final String ACTION_ALERTS_CHANGED
                = "com.velnenor.xperiaweather.PROVIDER_" + "alerts".toUpperCase();

        /**
         * Broadcast when the search results change.
         */
        public static final String ACTION_SEARCH_CHANGED
                = "com.velnenor.xperiaweather.PROVIDER_" + "search".toUpperCase();
    }
}
