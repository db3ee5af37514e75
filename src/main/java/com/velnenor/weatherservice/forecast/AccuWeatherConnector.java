/*
 * Declares what a weather broker offers to its collaborators: opening a stream or connection for a
 * URL, aborting the current stream, and reporting the temperature unit.
 */
package com.velnenor.weatherservice.forecast;

import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.InputStream;
import java.net.URL;

public interface AccuWeatherConnector {

    void closeInputStream();
    InputStream openInputStream(URL url) throws DataNotFoundException;
    AccuWeatherConnection openInternetConnection(URL url) throws DataNotFoundException;
    TemperatureUnit getTemperatureUnit();

}
