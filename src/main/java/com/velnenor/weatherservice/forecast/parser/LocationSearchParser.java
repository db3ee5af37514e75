package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.WeatherLocation;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parser class used to separate the parsing of location information returned by the AccuWeather
 * API. The class extends BaseLocationParser and supports parsing of a response from AccuWeather
 * when the request was made to search for locations matching the given search string.
 */
public class LocationSearchParser extends BaseLocationParser<ArrayList<WeatherLocation> > {
    /** The name of the current class, used for logging. */
    private static final String TAG = LocationSearchParser.class.getSimpleName();

    /**
     * Constructor for the Location Parser class, to handle the AccuWeather response when parsing
     * the request to search for locations.
     *
     * @param connector the connector that is used.
     * @param resources the resources to get the partner code from.
     */
    public LocationSearchParser(final AccuWeatherConnector connector, final Resources resources) {
        super(connector, resources);
    }

    /**
     * Parses the input stream and extracts the values associated with the keys used by AccuWeather
     * to characterize the locations of the list of cities being returned in the JSON Array.
     *
     * @param is the input stream to be parsed.
     * @param locations The WeatherLocation ArrayList that will be filled with parsed locations.
     */
    @Override
    protected void parseStream(final InputStream is, final ArrayList<WeatherLocation> locations) {
        try {
            // An empty array adds nothing to the list.
            JSONArray topLevelJson = getJSONArrayFromConnection(is);

            int topLevelJsonObjcts = topLevelJson.length();

            // Loop through all the found JSON objects and extract the data used to identify
            // locations. Every valid location is added to the list.
            for (int i = 0; topLevelJsonObjcts > i; i++) {

                // Create a new data object to be added to locations list
                WeatherLocation location = new WeatherLocation();

                // A new location per entry keeps entries from sharing state. A JSONException on
                // any entry ends the loop, and entries already added stay in the list.
                updateLocationFromJSONObject(topLevelJson.getJSONObject(i), location);

                // Check that the location has city, if not then throw it out
                if(isLocationValid(location)) {
                  // Only entries with a city are appended, so the list can be shorter than the
                  // array. Existing contents of the list are kept.
                  locations.add(location);
                }
            }

        } catch (JSONException jsonEx) {
            Log.e(TAG, "parseLocationSearch : Error reading data: " + jsonEx.toString());
        }
    }

}
