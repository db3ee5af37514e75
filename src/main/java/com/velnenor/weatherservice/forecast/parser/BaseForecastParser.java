package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;

import com.velnenor.weatherservice.forecast.AccuWeatherConnection;
import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.DataNotFoundException;
import com.velnenor.weatherservice.forecast.WeatherSet;

import java.io.InputStream;
import java.net.URL;

/**
 * Common parser class to handle the abstract URL generation in the different parsers extending this.
 * To implement a new weather parser, create a new class extending this class.
 */
public abstract class BaseForecastParser extends AbstractAccuWeatherParser<WeatherSet> {

    /**
     * Basic constructor.
     *
     * @param connector the connector that is used.
     * @param resources the resources to get the partner code from.
     * @param ct The connection type.
     */
    public BaseForecastParser(final AccuWeatherConnector connector, final Resources resources,
            final ConnectionType ct) {
        super(connector, resources, ct);
    }

    /**
     * Opens the initial URL.
     */
    @Override
    protected InputStream openUrl(final URL connUrl, final WeatherSet persistentObject) throws DataNotFoundException {
        AccuWeatherConnection connection;
        InputStream is = null;

        // Open the input stream or connection
        switch (getConnectionType()) {
            // A stream carries no expiry, so the set's forecast expiration date is left unchanged.
            case STREAM:
                is = getConnector().openInputStream(connUrl);
                break;
            case CONNECTION:
                // The expiry is stored before the body is read, so it stays recorded even if
                // parsing later fails.
                connection = getConnector().openInternetConnection(connUrl);
                persistentObject.setForecastExpirationDate(connection.getExpiryTimeMs());
                is = connection.getInputStream();
                break;
            // Any other type returns null, and parse() then skips parsing.
            default:
                break;
        }

        return is;
    }
}
