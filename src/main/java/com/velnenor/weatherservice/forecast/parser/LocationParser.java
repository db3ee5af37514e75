package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.WeatherLocation;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for used to separate the parsing of location information returned by the
 * AccuWeather API. The class extends BaseLocationParser and supports parsing of a response from
 * AccuWeather when the request was made in order to find the location key for the cities / towns in
 * the given device location.
 */
public class LocationParser extends BaseLocationParser<WeatherLocation> {

    /** The name of the current class, used for logging. */
    private static final String TAG = LocationParser.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param connector the connector that is used.
     * @param resources The resources to get the partner code from.
     */
    public LocationParser(final AccuWeatherConnector connector, final Resources resources) {
        super(connector, resources);
    }

    /**
     * Parses the input stream as a single JSON object and extracts the location data from it.
     *
     * @param is the input stream to be parsed.
     * @param wLoc WeatherLocation object where the data is to be stored.
     */
    @Override
    protected void parseStream(final InputStream is, final WeatherLocation wLoc) {
        try {
            // This response is a single object, unlike the search response, which is an array.
            JSONObject locationObject = new JSONObject(getAllTextInStream(is));
            // setCity is the last call, so a JSONException leaves the location untouched.
            updateLocationFromJSONObject(locationObject, wLoc);

        } catch (JSONException jsonEx) {
            // Errors are only logged, so the caller returns normally.
            Log.e(TAG, "parseLocation : Error reading data: " + jsonEx.toString());
        }
    }

}
