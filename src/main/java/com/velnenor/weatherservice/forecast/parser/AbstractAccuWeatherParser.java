package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.DataNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base parser for all parsers that parses from AccuWeather.
 *
 * @param <E> The type of the object that the parsed data is stored in.
 */
public abstract class AbstractAccuWeatherParser<E> {

    /**
     * Used for describing connection with AccuWeather services.
     */
    public enum ConnectionType {
        /** Full AccuWeather connection. */
        CONNECTION,

        /** Streamed AccuWeather connection. */
        STREAM
    }

    /** Name of this class. */
    private static final String TAG = AbstractAccuWeatherParser.class.getSimpleName();

    /** Memory allocation for max amount of data to be parsed through e.g. input stream. */
    private static final int PARSE_MEMORY_ALLOCATION_MAX = 150000;

    /** The AccuWeatherConnector used when parser executes. */
    private final AccuWeatherConnector mConnector;

    /** Resources used to extract partner code. */
    private final Resources mResources;

    /** Defines the connection type when parsing with this parser. */
    private final ConnectionType mConnectionType;

    /**
     * Basic constructor.
     *
     * @param connector the connector that is used.
     * @param resources The resources to get the partner code from.
     * @param ct The connection type.
     */
    protected AbstractAccuWeatherParser(final AccuWeatherConnector connector,
            final Resources resources,
            final ConnectionType ct) {
        mConnector = connector;
        mResources = resources;
        mConnectionType = ct;
    }

    /**
     * Opens the URL and parses the resulting stream, if any.
     *
     * @param url The URL to be parsed.
     * @param persistentObject The object that eventually will be placed with data. The exact object depends on design of each parser.
     * @throws DataNotFoundException If the data isn't available.
     */
    private void parse(final URL url, final E persistentObject) throws DataNotFoundException {
        // A null stream is not an error: nothing is parsed and the object is left as it was.
        InputStream connection = openUrl(url, persistentObject);
        if (connection != null) {
            parseStream(connection, persistentObject);
        }
    }

    /**
     * Reads the text of the stream, stopping once the max amount of data has been exceeded.
     *
     * @param is InputStream containing data to be stringed.
     * @return all data in the InputStream as a string.
     */
    protected String getAllTextInStream(final InputStream is) {
        BufferedReader bingReader = null;
        StringBuilder sb = new StringBuilder();

        try {
            // The text is decoded as UTF-8. The reader's buffer is sized to the same cap as the
            // text collected below.
            bingReader = new BufferedReader(new InputStreamReader(is, "UTF8"), PARSE_MEMORY_ALLOCATION_MAX);
            String line;
            while ((line = bingReader.readLine()) != null) {
                // readLine strips line terminators, so each line gets "\n" back. CR LF in the
                // input comes out as a single "\n".
                sb.append(line).append("\n");
                // The cap is checked after a line is appended, so the result can pass it by up to
                // one line. For example, 149,990 chars plus a 50-char line returns 150,040. The
                // rest of the stream is never read.
                if (sb.length() > PARSE_MEMORY_ALLOCATION_MAX) {
                    break;
                }
            }
        } catch (IOException e) {
            // A read error is only logged. Whatever was read so far is returned, which is "" if
            // nothing was read.
            Log.e(TAG, "Buffer Error : Error converting result " + e.toString());
        }

        return sb.toString();
    }

    /**
     * @return The connection type of this parser.
     */
    protected ConnectionType getConnectionType() {
        return mConnectionType;

    }

    /**
     * @return The weather connector.
     */
    protected AccuWeatherConnector getConnector() {
        return mConnector;
    }

    /**
     * Extracts all text from the stream to a String and then parses the string to JSONArray.
     * @param is the data to parse
     * @return the JSONArray of data
     * @throws JSONException if no JSONArray could be created from stream
     */
    protected JSONArray getJSONArrayFromConnection(final InputStream is) throws JSONException {
        String result = getAllTextInStream(is);
        // Empty or cut-off text makes this constructor throw JSONException.
        return new JSONArray(result);
    }

    /**
     * @return the resources for current instance
     */
    protected Resources getResources() {
        return mResources;
    }

    /**
     * Uses the connector to get the stream.
     *
     * @param connUrl the URL to open in the connector
     * @param persistentObject to store the eventual effect.
     * @return the input stream.
     * @throws DataNotFoundException when data isn't found.
     */
    protected abstract InputStream openUrl(URL connUrl, E persistentObject)
            throws DataNotFoundException;

    /**
     * Parses data from the input stream into the persistent object.
     *
     * @param is the InputStream to be parsed.
     * @param persistentObject To save the data.
     */
    protected abstract void parseStream(InputStream is, E persistentObject);

    /**
     * Parse the url.
     *
     * @param url The URL to be parsed.
     * @param persistentObject The object that eventually will be placed with data.
     * The exact object depends on design of each parser.
     * @throws DataNotFoundException If the data isn't available.
     */
    public void parseUrl(final URL url, final E persistentObject) throws DataNotFoundException {
        // For every URL, the connector must be cleared. (Done in finally)
        try {
            parse(url, persistentObject);
        } finally {
            // Runs even when opening throws DataNotFoundException or parsing throws, so the
            // connector is closed once for every URL.
            getConnector().closeInputStream();
        }
    }

}
