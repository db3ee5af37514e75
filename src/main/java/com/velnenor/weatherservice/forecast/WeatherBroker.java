package com.velnenor.weatherservice.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.velnenor.weatherservice.forecast.parser.BaseLocationParser;
import com.velnenor.weatherservice.forecast.parser.CurrentWeatherParser;
import com.velnenor.weatherservice.forecast.parser.LocationParser;
import com.velnenor.weatherservice.forecast.parser.LocationSearchParser;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Suppresses the lint check for a Parcelable class without a CREATOR field; this class declares
 * none.
 */
@SuppressLint("ParcelCreator")
public class WeatherBroker extends AbstractWeatherBroker {

    private static final String TAG = WeatherBroker.class.getSimpleName();

    private final Context mContext;

    public WeatherBroker(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Parses only the current conditions from url into currentWeatherSet. The forecast and alerts
     * are requested separately.
     */
    private void retrieveWeatherForecast(Resources res, WeatherSet currentWeatherSet, URL url)
            throws DataNotFoundException {
        CurrentWeatherParser currentCondition = new CurrentWeatherParser(this, res);
        currentCondition.parseUrl(url, currentWeatherSet);
    }

    @Override
    public void closeConnection() {
        // The flag is set and the connection closed under mConnectionSync, so code holding the
        // same lock sees both changes or neither.
        synchronized (mConnectionSync) {
            mIsConnectionClosed = true;
            if (mConnection != null) {
                try {
                    // Close failures are ignored; the closed flag is already set either way.
                    mConnection.close();
                } catch (IOException e) {
                    // Ignore exception that occur from closing this connection
                }
            }
        }
    }

    /**
     * @param resources
     * @param city
     * @return ArrayList matching the city name
     * @throws DataNotFoundException
     */
    @Override
    public ArrayList<WeatherLocation> getLocations(Resources resources, String city, boolean useMetric) throws DataNotFoundException {
        // Runs up to three lookups in turn, each only while the list is still empty: user
        // language, then English, then English with the last flag false. An empty list is returned
        // without any request when CTA data is not allowed.
        ArrayList<WeatherLocation> locations = new ArrayList<WeatherLocation>();
        boolean isLanguageFailed = true;

        // if allow CTA_DATA is false, return empty list
        if (!mIsCtaDataAllowed) {
            return locations;
        }

        // Try language set by the user
        URL url = RequestBuilder.buildFindLocationRequestUrl(resources, city, false, useMetric);
        LocationSearchParser parser = new LocationSearchParser(this, resources);
        try {
            parser.parseUrl(url, locations);
            // Reached only if the first parse did not throw. An empty but successful result still
            // counts as not failed.
            isLanguageFailed = false;
        } catch (DataNotFoundException ex) {
            // Exception is caught because an empty result is handled below
        }
        if (locations.isEmpty()) {
            // Try with English language
            parser.parseUrl(RequestBuilder.buildFindLocationRequestUrl(resources, city, true, useMetric), locations);
            // The first try failed, but the English request gave results
            if (!locations.isEmpty() && isLanguageFailed) {
                // Logs the URL of the user-language request, only when that request threw and
                // English found results.
                GoogleAnalyticsUtils.pushEvent("Main", "ActionLanguageFailed", "Url: " + url, 0);
            }
        }
        if (locations.isEmpty()) {
            // Try with English language and the last flag off
            parser.parseUrl(RequestBuilder.buildFindLocationRequestUrl(resources, city, true, false),
                    locations);
        }
        // The list can be empty here. Exceptions from the second and third lookups propagate.
        return locations;
    }

    /**
     * Requests and if possible parses the current weather, the forecast and the alerts for a
     * location. Falls back to English if the localized requests give no data.
     *
     * @param resources
     * @param locationId
     * @param clientId
     * @return A weather set with the data that could be retrieved.
     * @throws DataNotFoundException
     */
    @Override
    public WeatherSet getWeatherData(Resources resources, String locationId, String clientId)
            throws DataNotFoundException {
        // Becomes true only if one of the localized requests threw. It decides only whether the
        // analytics event below is sent.
        boolean isLanguageFailed = false;
        WeatherSet currentWeatherSet = new WeatherSet(clientId);

        // If allow CTA_DATA is false, return empty WeatherSet
        if (!mIsCtaDataAllowed) {
            return currentWeatherSet;
        }

        URL url = RequestBuilder.buildCurrentRequestUrl(resources, locationId, false);

        try {
            // Order matters. If the current conditions throw, the forecast and alerts are skipped
            // and only the fallbacks below run. Alerts have no English fallback.
            retrieveWeatherForecast(resources, currentWeatherSet, url);

            // Get weather forecast
            requestForecast(resources, locationId, currentWeatherSet, false);

            // Get weather alerts
            requestAlerts(resources, locationId, currentWeatherSet);

        } catch (DataNotFoundException e) {
            isLanguageFailed = true;
        } finally {
            // The stream is closed whether the requests succeeded or threw.
            closeInputStream();
        }
        // Retries the current conditions in English only when the localized pass left none. The
        // wrong-locale flag is set before the retry, so it stays set even if the English request
        // also fails. A DataNotFoundException from this retry leaves the method.
        if (currentWeatherSet.getCurrentCondition() == null) {
            // Language fail, Get current condition without translation
            URL englishUrl = RequestBuilder.buildCurrentRequestUrl(resources, locationId, true);
            currentWeatherSet.setWrongLocale(true);
            try {
                retrieveWeatherForecast(resources, currentWeatherSet, englishUrl);

            } finally {
                closeInputStream();
            }
        }
        // The English forecast is requested whenever no forecast was parsed, even if no localized
        // request threw. The wrong-locale flag is set only after requestForecast returns.
        if (currentWeatherSet.getNrOfForecasts() == 0) {
            requestForecast(resources, locationId, currentWeatherSet, true);
            currentWeatherSet.setWrongLocale(true);
            if (isLanguageFailed) {
                String gaString = "Url: " + url;
                GoogleAnalyticsUtils
                        .pushEvent("Main", "ActionLanguageFailed", gaString, 0);
            }
        }
        return currentWeatherSet;
    }

    /**
     * Updates location from latitude and longitude
     *
     * @param resources
     * @param location Location to update.
     * @throws DataNotFoundException
     */
    @Override
    public void updateLocationFromCoordinates(Resources resources, WeatherLocation location)
            throws DataNotFoundException {
        // if allow CTA_DATA returns false, throw
        if (!mIsCtaDataAllowed) {
            throw new DataNotFoundException("Data not allowed");
        }
        // Rounds to at most two decimals with US symbols, so the text always uses '.' and
        // Double.parseDouble accepts it. For example, 59.33258 becomes "59.33" and then 59.33.
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        latitude = Double.parseDouble(df.format(latitude));
        longitude = Double.parseDouble(df.format(longitude));
        URL url = RequestBuilder.buildLocationRequestUrl(resources, latitude, longitude, false);
        LocationParser locationParser = new LocationParser(this, resources);
        locationParser.parseUrl(url, location);
        if (!BaseLocationParser.isLocationValid(location)) {
            // Try with English language
            url = RequestBuilder.buildLocationRequestUrl(resources, latitude, longitude, true);
            locationParser.parseUrl(url, location);
        }
        // Both parses write into the same location, so when this throws the location may already
        // be partly changed.
        if (!BaseLocationParser.isLocationValid(location)) {
            throw new DataNotFoundException("Data not found");
        }
    }

    /**
     * Updates location from id
     *
     * @param location Location to update.
     * @throws DataNotFoundException
     */
    @Override
    public void updateLocationFromId(Resources resources, WeatherLocation location) throws DataNotFoundException {
        // if allow CTA_DATA returns false, throw
        if (!mIsCtaDataAllowed) {
            throw new DataNotFoundException("Data not allowed");
        }
        // The English retry below reads the id again, so it uses whatever id the first parse left
        // in the location.
        URL url = RequestBuilder.buildLocationRequestUrlFromId(resources, location.getId(), false);
        LocationParser locationParser = new LocationParser(this, resources);
        locationParser.parseUrl(url, location);
        if (!BaseLocationParser.isLocationValid(location)) {
            // Try with English language
            url = RequestBuilder.buildLocationRequestUrlFromId(resources, location.getId(), true);
            locationParser.parseUrl(url, location);
        }

        if (!BaseLocationParser.isLocationValid(location)) {
            throw new DataNotFoundException("Data not found");
        }
    }

}
