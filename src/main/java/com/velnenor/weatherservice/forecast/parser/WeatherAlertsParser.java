package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.ServiceUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class responsible for parsing of results from AccuWeather's API call to acquire the latest
 * weather alert information for a specific location.
 */
public class WeatherAlertsParser extends BaseForecastParser {
    /** Name of this class. */
    private static final String TAG = WeatherAlertsParser.class.getSimpleName();

    /**
     * Constructor for the Weather Alert Parser, it ensures that the connection type is set to
     * connection.
     *
     * @param connector The connector used when parsing.
     * @param resources The resources to get the partner code from.
     */
    public WeatherAlertsParser(final AccuWeatherConnector connector, final Resources resources) {
        // Connection mode makes the base class record the response expiry on the set.
        super(connector, resources, ConnectionType.CONNECTION);
    }

    /**
     * This method parses the result from AccuWeather looking for specific tag
     * and adding them to the WeatherSet.
     *
     * @param is The input stream to parse.
     * @param wSet The Weather set to be edited.
     */
    @Override
    protected void parseStream(final InputStream is, final WeatherSet wSet) {
        // Only the first alert is used. An empty array throws and leaves every alert field
        // unchanged.
        try {
            // Parse out main object in collection
            JSONObject alert = getJSONArrayFromConnection(is).getJSONObject(0);

            // Only the partner code is appended here, with no temperature unit.
            wSet.setAlertUrl(ServiceUtils.appendPartnerCodeToUrl(getResources(), alert.getString("MobileLink")));
            // The fields are set in order, so a missing "Description" leaves the URL set but no
            // description or priority.
            wSet.setAlertDescription(alert.getJSONObject("Description").getString("Localized"));
            wSet.setAlertPriority(alert.getInt("Priority"));

        } catch (JSONException jsonEx) {
            Log.e(TAG, "parseWeatherAlerts : Error reading data: " + jsonEx.toString());
        }
    }
}
