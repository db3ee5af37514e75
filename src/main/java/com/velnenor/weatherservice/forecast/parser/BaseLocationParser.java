package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.text.TextUtils;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.DataNotFoundException;
import com.velnenor.weatherservice.forecast.WeatherLocation;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Location parser. This parser extracts data from response and saves in Location component.
 *
 * @param <E> The type of the object that the location data is stored in.
 */
public abstract class BaseLocationParser<E> extends AbstractAccuWeatherParser<E> {

    /**
     * Constructor.
     *
     * @param connector the connector that is used.
     * @param resources the resources to get the partner code from.
     */
    BaseLocationParser(final AccuWeatherConnector connector, final Resources resources) {
        // Location lookups always use the plain stream path, so there is no expiry to record.
        super(connector, resources, ConnectionType.STREAM);
    }

    /**
     * Extract the name which might be stored in several different fields.
     * @param resultJson The JSON reply.
     * @return The name of the location.
     * @throws JSONException on error.
     */
    private String extractName(JSONObject resultJson) throws JSONException {
        // "LocalizedName" must be present or this throws. "EnglishName" is read, and must exist,
        // only when the localized name is empty.
        String name = resultJson.getString("LocalizedName");
        if (name.isEmpty()) {
            name = resultJson.getString("EnglishName");
        }
        return name;
    }

    /**
     * Extract the state for the location.
     * @param resultJson The JSON reply.
     * @return The state for the location.
     */
    private String extractState(JSONObject resultJson) {
        String state = "";

        try {
            // A missing "AdministrativeArea" or name gives "" rather than an error, so the state
            // is optional.
            state = resultJson.getJSONObject("AdministrativeArea").getString("LocalizedName");
        } catch (JSONException e) {
            // If state couldn't be extracted, then we use the default which is empty string.
            return state;
        }

        try {
            // "Localized Name" might be empty, which is not accepted when creating location.
            // If empty, try get English Name instead
            if (state.isEmpty()) {
                // A missing English name here keeps the empty localized value.
                state = resultJson.getJSONObject("AdministrativeArea").getString("EnglishName");
            }
        } catch (JSONException e) {
            // State is set, even though it might be empty
        }

        return state;
    }

    /**
     * Tells whether the location is valid to be stored to be viewed on the screen or not.
     *
     * @param wLoc The location to be validated
     * @return whether or not the location is valid
     */
    public static boolean isLocationValid(WeatherLocation wLoc) {
        // Only the city is required; an empty state or country still passes. TextUtils.isEmpty
        // treats null and "" alike.
        if (TextUtils.isEmpty(wLoc.getCity())) {
            return false;
        }
        return true;
    }

    /**
     * Opens the Url.
     */
    @Override
    protected InputStream openUrl(final URL connUrl, final E persistentObject) throws DataNotFoundException {
        return getConnector().openInputStream(connUrl);
    }

    /**
     * Extracts data from a JSON object to sets the data (city, state, country, accuKey) within a location
     * 
     * @param object to be used to extract data from
     * @param location Location to save data in
     * @throws JSONException if invalid JSON object
     */
    void updateLocationFromJSONObject(JSONObject object, WeatherLocation location) throws JSONException {
        // A null object leaves the location untouched.
        if (object == null) {
            return;
        }

        String type = object.getString("Type");
        // Any other "Type" leaves the location untouched.
        if (type.equals("City") || (type.equals("LatLong"))) {
            String name = extractName(object);
            String state = extractState(object);
            // "Country", its name and "Key" are required. A missing one throws before setCity, so
            // nothing is half written.
            JSONObject countryJSONObj = object.getJSONObject("Country");
            String country = extractName(countryJSONObj);
            String accuKey = object.getString("Key");
            location.setCity(name, state, country, accuKey);
        }
    }
}
