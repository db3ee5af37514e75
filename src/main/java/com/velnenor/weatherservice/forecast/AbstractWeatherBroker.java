package com.velnenor.weatherservice.forecast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.velnenor.weatherservice.forecast.parser.ForecastWeatherParser;
import com.velnenor.weatherservice.forecast.parser.HourlyWeatherParser;
import com.velnenor.weatherservice.forecast.parser.WeatherAlertsParser;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Base for brokers that fetch AccuWeather data. It tracks the most recently opened stream so that
 * another thread can abort a running request through closeInputStream. It parcels no state.
 */
public abstract class AbstractWeatherBroker implements Parcelable, AccuWeatherConnector {

    private static final String TAG = AbstractWeatherBroker.class.getSimpleName();

    protected InputStream mConnection;

    protected final boolean mIsCtaDataAllowed;

    /**
     * Guards mConnection and mIsConnectionClosed, which are touched both by the requesting thread
     * in openInternetConnection and by callers of closeInputStream.
     */
    protected final Object mConnectionSync = new Object();

    protected TemperatureUnit mTemperatureUnit;

    /**
     * Read under mConnectionSync once a connection has opened. While it is true, each new stream
     * is closed at once instead of being stored in mConnection.
     */
    protected boolean mIsConnectionClosed;

    /**
     * Constructor
     */
    public AbstractWeatherBroker() {
        // Without a Context, CTA data is always allowed.
        mIsCtaDataAllowed = true;
    }

    /**
     * Constructor
     * @param c Context instance
     */
    public AbstractWeatherBroker(Context c) {
        mIsCtaDataAllowed = ServiceUtils.isCtaDataAllowed(c);
    }

    /**
     * Closes the connection to AccuWeather service.
     * When the connection is closed, the call to
     * {@link #openInputStream(URL)} will fail.
     */
    public abstract void closeConnection();

    /**
     * Closes the current streaming connection to AccuWeather service.
     * Use this method to forcefully abort any running requests. The
     * connection is reopened on next request.
     */
    @Override
    public void closeInputStream() {
        // Holding the lock keeps this close from interleaving with openInternetConnection
        // replacing mConnection. Only the latest stored stream is closed, and close failures are
        // ignored because the stream is being abandoned anyway.
        synchronized (mConnectionSync) {
            if (mConnection != null) {
                try {
                    mConnection.close();
                } catch (IOException e) {
                    // Ignore any close failure
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requests {@link Location} objects from AccuWeather.
     * @param r Resources instance
     * @param countryCode The identifier of the country from which the locations should be searched,
     *  e.g. "sv" for Sweden.
     * @param useTown boolean indicating whether the search term is a town or postal code.
     * @return An {@link ArrayList} of {@link WeatherLocation}
     * @throws DataNotFoundException
     */
    public abstract ArrayList<WeatherLocation> getLocations(Resources r, String countryCode,
            boolean useTown) throws DataNotFoundException;

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    /**
     * Get weather data from AccuWeather. This method waits for the request
     * to complete before returning the {@link WeatherSet}
     * @param r Resources instance
     * @param accuWeatherId The location identifier from AccuWeather
     * @param locationName The name of the location
     * @return {@link WeatherSet}
     * @throws DataNotFoundException
     */
    public abstract WeatherSet getWeatherData(Resources r, String accuWeatherId,
            String locationName) throws DataNotFoundException;

    /**
     * Sets up a connection and returns an input stream from which the data can be read.
     * @param url The URL which should be opened
     * @return {@link InputStream}
     * @throws DataNotFoundException
     */
    @Override
    public InputStream openInputStream(URL url) throws DataNotFoundException {
        // Returns null when the broker is marked closed, because the connection is then closed and
        // its stream cleared before it is returned.
        AccuWeatherConnection connection = openInternetConnection(url);
        return connection.getInputStream();
    }

    /**
     * Sets up a connection.
     * @param url The URL which should be opened
     * @return {@link AccuWeatherConnection} An object encapsulating all information needed to make
     * and evaluate a connection.
     * @throws DataNotFoundException
     */
    public AccuWeatherConnection openInternetConnection(URL url) throws DataNotFoundException {
        // A malformed URL becomes an unchecked RuntimeException. Other I/O failures, and non-200
        // responses thrown by open, reach the caller as DataNotFoundException.
        AccuWeatherConnection connection = new AccuWeatherConnection();
        try {
            connection.open(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "openInputStream : MalformedURLException: " + e.toString());
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new DataNotFoundException("openInputStream failed");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The stream is stored under the lock, so a concurrent closeInputStream either sees and
        // closes it, or the closed flag stops it from being kept.
        if (connection.hasConnection()) {
            synchronized (mConnectionSync) {
                if (mIsConnectionClosed) {
                    connection.close();
                } else {
                    mConnection = connection.getInputStream();
                }
            }
        }
        return connection;
    }

    /**
     * Executes a request for an alerts listing from the AccuWeather API. Stores the resulting data in the given {@link WeatherSet}
     * @param r Resources instance
     * @param id The AccuWeather location id
     * @param set The {@link WeatherSet}
     * @throws DataNotFoundException
     */
    protected void requestAlerts(Resources r, String id, WeatherSet set)
            throws DataNotFoundException {
        URL url = RequestBuilder.buildAlertsRequestUrlFromId(r, id);
        WeatherAlertsParser parser = new WeatherAlertsParser(this, r);
        parser.parseUrl(url, set);
    }

    /**
     * Executes a request for a daily forecast listing and an hourly forecast listing from the
     * AccuWeather API. Stores the
     * resulting data in the given {@link WeatherSet}
     * @param r Resources instance
     * @param id The AccuWeather location id
     * @param set The {@link WeatherSet}
     * @param useDetails indicates if detailed api calls should be used
     * @throws DataNotFoundException
     */
    protected void requestForecast(Resources r, String id, WeatherSet set, boolean useDetails)
            throws DataNotFoundException {
        // Get daily forecast
        URL url = RequestBuilder.buildForecastRequestUrl(r, id, mTemperatureUnit, useDetails);
        // Daily data is requested before hourly data, and both URLs use mTemperatureUnit, which
        // stays null until setTemperatureUnit is called. If the daily request throws, the hourly
        // request is never made.
        ForecastWeatherParser parser = new ForecastWeatherParser(this, r);
        parser.parseUrl(url, set);

        // Get hourly forecast
        url = RequestBuilder.buildHourlyRequestUrl(r, id, mTemperatureUnit, useDetails);
        // Both results go into the same set, so a failure here leaves the daily data already
        // stored.
        HourlyWeatherParser parser2 = new HourlyWeatherParser(this, r);
        parser2.parseUrl(url, set);
    }

    /**
     * Sets the temperature unit which should be used.
     * @param unit The {@link TemperatureUnit}
     */
    public void setTemperatureUnit(TemperatureUnit unit) {
        mTemperatureUnit = unit;
    }

    /**
     * Updates the provided {@link WeatherLocation} with latitude and longitude.
     * @param r {@link Resources} instance
     * @param location The {@link WeatherLocation} which should be updated
     * @throws DataNotFoundException
     */
    public abstract void updateLocationFromCoordinates(Resources r, WeatherLocation location)
            throws DataNotFoundException;

    /**
     * Updates the provided {@link WeatherLocation} with a AccuWeather-location id.
     * @param r {@link Resources} instance
     * @param location The {@link WeatherLocation} which should be updated
     * @throws DataNotFoundException
     */
    public abstract void updateLocationFromId(Resources r, WeatherLocation location)
            throws DataNotFoundException;

    /**
     * Writes the {@link AbstractWeatherBroker} to a {@link Parcel}.
     * @param dest The {@link Parcel} where the state is written to
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing to write
    }

}
