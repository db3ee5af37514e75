package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling the results from an AccuWeather request to acquire the
 * current weather.
 */
public class CurrentWeatherParser extends BaseForecastParser {

    /** Name of this class. */
    private static final String TAG = CurrentWeatherParser.class.getSimpleName();

    /** Number of minutes in an hour. */
    private static final float MINUTES_PER_HOUR = 60.0f;

    /**
     * Constructor for current weather parser. Sets the AccuWeatherConnection type to "connection".
     *
     * @param connector The connector used when parsing.
     * @param resources The resources to get the partner code from.
     */
    public CurrentWeatherParser(final AccuWeatherConnector connector, final Resources resources) {
        // Connection mode makes the base class record the response expiry on the set.
        super(connector, resources, ConnectionType.CONNECTION);
    }

    /**
     * Gets the local GMT offset from the given time.
     * 
     * @param jsonObject the JSON object holding a time stamp
     * @return local time GMT offset in floats
     * @throws JSONException if no time stamp exists
     */
    private float getGmtOffset(final JSONObject jsonObject) throws JSONException {
        String utcTime = jsonObject.getString("LocalObservationDateTime");
        // Keeps only the text after 'T'. For a value ending in T14:30:00+05:30 this leaves
        // "14:30:00+05:30". Because the date part is gone, its '-' separators cannot be read as a
        // negative offset.
        utcTime = utcTime.substring(utcTime.indexOf('T') + 1);

        Float gmtOffHours = 0.0f;
        if (utcTime.indexOf('+') > 0) {
            utcTime = utcTime.substring(utcTime.indexOf('+') + 1);
            // The two characters after the sign are the hours: "05:30" gives 5.
            gmtOffHours = Float.valueOf(utcTime.substring(0, 2));
        } else if (utcTime.indexOf('-') > 0) {
            utcTime = utcTime.substring(utcTime.indexOf('-') + 1);
            gmtOffHours = -Float.valueOf(utcTime.substring(0, 2));
        }

        // Takes the minutes after the colon: "05:30" gives 30, so the result is 5 + 30/60 = 5.5.
        // For "-03:30" the result is -3 - 0.5 = -3.5.
        utcTime = utcTime.substring(utcTime.indexOf(':') + 1);
        Float gmtOffMinutes = Float.valueOf(utcTime);

        // The minutes carry the same sign as the hours
        return gmtOffHours < 0 ? gmtOffHours - gmtOffMinutes / MINUTES_PER_HOUR
                : gmtOffHours + gmtOffMinutes / MINUTES_PER_HOUR;
    }

    /**
     * Extracts the precipitation summary.
     *
     * @param precipitationSummary the Past3Hours JSON object that holds precipitation summary data
     * @return precipitation summary
     */
    private float getPrecipitationSummary(final JSONObject precipitationSummary) {
        try {
            // Always read from "Imperial", whatever the connector's unit. On a missing field the
            // error is logged and 0 is returned.
            return (float) precipitationSummary.getJSONObject("Imperial").getDouble("Value");
        } catch (JSONException jsonEx) {
            Log.e(TAG, "Exception occurred: ", jsonEx);
        }
        return 0;
    }

    /**
     * Method for extracting temperature, real feel temperature and wind speed for a given unit.
     * 
     * @param temperatureUnit the unit of temperature
     * @param temperature The JSON object of the temperature.
     * @param realFeel The object of the RealFeelTemperature.
     * @param windSpeed The object of the wind speed.
     * @return an array with the temperature, real feel temperature and wind speed
     * @throws JSONException if error during parsing
     */
    private double[] getValues(final TemperatureUnit temperatureUnit,
            final JSONObject temperature, final JSONObject realFeel,
            final JSONObject windSpeed) throws JSONException {
        String tempUnit = "Imperial";
        // Any unit other than METRIC selects the "Imperial" values.
        if (temperatureUnit == TemperatureUnit.METRIC) {
            tempUnit = "Metric";
        }

        double temp = temperature.getJSONObject(tempUnit).getDouble("Value");
        double feelTemp = realFeel.getJSONObject(tempUnit).getDouble("Value");
        double speed = windSpeed.getJSONObject(tempUnit).getDouble("Value");
        // The order is temperature, real feel, wind speed; parseStream reads the values by
        // position.
        return new double[]{temp, feelTemp, speed};
    }

    /**
     * Extracts, completes and saves the given mobile link.
     * 
     * @param wSet the set to save data in
     * @param currentWeatherData the data to extract from
     * @throws JSONException if error during parsing
     */
    private void saveMobileLink(final WeatherSet wSet,
            final JSONObject currentWeatherData) throws JSONException {
        String mobileLink = currentWeatherData.getString("MobileLink");
        // The partner code is appended before the temperature unit, the same order every parser
        // uses.
        String partnerUrl = ServiceUtils.appendPartnerCodeToUrl(getResources(), mobileLink);

        TemperatureUnit temperatureUnitEnum = getConnector().getTemperatureUnit();
        partnerUrl = ServiceUtils.appendTemperatureUnitToUrl(temperatureUnitEnum, partnerUrl);

        wSet.setCurrentURL(partnerUrl);
    }

    /**
     * Parses the input stream to evaluate in JSON.
     */
    @Override
    protected void parseStream(final InputStream is, final WeatherSet wSet) {
        try {
            // Only the first element is used. An empty array throws here, before anything is
            // written to the set.
            JSONObject currentWeatherData = getJSONArrayFromConnection(is).getJSONObject(0);
            JSONObject temperature = currentWeatherData.getJSONObject("Temperature");
            JSONObject realFeel = currentWeatherData.getJSONObject("RealFeelTemperature");
            JSONObject wind = currentWeatherData.getJSONObject("Wind").getJSONObject("Speed");
            JSONObject precipitationSummary = currentWeatherData.getJSONObject("PrecipitationSummary")
                    .getJSONObject("Past3Hours");

            double[] extractedValues = getValues(getConnector().getTemperatureUnit(),
                    temperature, realFeel, wind);
            // Math.round rounds halves up: 21.5 gives 22 and -2.5 gives -2.
            int temperatureValue = (int) Math.round(extractedValues[0]);
            int realFeelValue = (int) Math.round(extractedValues[1]);
            float windValue = (float) extractedValues[2];

            wSet.setCurrentCondition(new CurrentCondition(
                    currentWeatherData.getInt("WeatherIcon"), temperatureValue, realFeelValue,
                    currentWeatherData.getString("WeatherText"),
                    currentWeatherData.getBoolean("IsDayTime"), windValue,
                    0, getPrecipitationSummary(precipitationSummary), 0L, 0L, currentWeatherData.getInt("RelativeHumidity"),
                    currentWeatherData.getInt("UVIndex"), currentWeatherData.getString("UVIndexText")));
            // The condition is already stored. A JSONException from here on leaves it set without
            // the offset or the link.
            wSet.setGmtOffset(getGmtOffset(currentWeatherData));
            saveMobileLink(wSet, currentWeatherData);
        } catch (JSONException jsonEx) {
            // Errors are only logged, so the caller returns normally with a possibly partial set.
            Log.e(TAG, "parseCurrentWeather : Error reading data: " + jsonEx.toString());
        }
    }

}
