package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccuWeather forecast parser class for hourly forecasts. The hourly forecast data from AccuWeather
 * is only used to generate the forecast url's which are used when the user wants to access hourly
 * data from AccuWeather's mobile site.
 */
public class HourlyWeatherParser extends BaseForecastParser {

    /**
     * Name of this class.
     */
    private static final String TAG = HourlyWeatherParser.class.getSimpleName();

    /**
     * Constructor for the Hourly Weather Parser. Sets the connection type to be a Stream.
     * 
     * @param connector The connector used when parsing.
     * @param resources The resources to get the partner code from.
     */
    public HourlyWeatherParser(final AccuWeatherConnector connector, final Resources resources) {
        // Stream mode, so no expiry is recorded by this parser.
        super(connector, resources, ConnectionType.STREAM);
    }

    /**
     * Works only on forecasts already in the set. With none stored, only the current URL and the
     * precipitation chance can change.
     */
    private void saveForecasts(final WeatherSet wSet,
            final TemperatureUnit temperatureUnitEnum,
            final JSONArray hourlyForecastsJson,
            final SimpleDateFormat dateParserFormat,
            final Calendar cal) throws ParseException, JSONException {

        // For each forecast, parse through Hourly Forecasts to find the correct URL and
        // if found, add to forecast
        final int forecastsSize = wSet.getNrOfForecasts();
        for (int i = 0; i < forecastsSize; i++) {
            String hourlyDate = wSet.getForecastCondition(i).getDate();
            // Each stored forecast date must parse with this format, or a ParseException ends all
            // remaining steps.
            cal.setTime(dateParserFormat.parse(hourlyDate));

            // Get the day of the month from the date, so we know when the new day starts.
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            // cal is reused and overwritten inside, which is why the day of month is read out
            // first.
            saveHourlyForecasts(wSet, temperatureUnitEnum, hourlyForecastsJson, dateParserFormat, cal, i, dayOfMonth);
        }
    }

    private void saveHourlyForecasts(final WeatherSet wSet,
            final TemperatureUnit temperatureUnitEnum,
            final JSONArray hourlyForecastsJson,
            final SimpleDateFormat dateParserFormat,
            final Calendar cal,
            final int i,
            final int dayOfMonth)
            throws JSONException, ParseException {
        // Scans in array order and keeps the first same-day entry whose link matches.
        for (int j = 0; j < hourlyForecastsJson.length(); j++) {
            JSONObject hourEntry = hourlyForecastsJson.getJSONObject(j);
            if (hourEntry == null) {
                continue;
            }
            String time = hourEntry.getString("DateTime");
            cal.setTime(dateParserFormat.parse(time));
            // Only items on the same day as the day we are checking for are considered.
            if (dayOfMonth == cal.get(Calendar.DAY_OF_MONTH)) {
                String mLink = hourEntry.getString("MobileLink");
                // This is a substring test: for i = 0, "day=1" also occurs in "day=10".
                if (mLink.contains("day=" + Integer.toString(i + 1))) {
                    String urlWithPartnerCode = ServiceUtils.appendPartnerCodeToUrl(getResources(), mLink);
                    String url = ServiceUtils.appendTemperatureUnitToUrl(temperatureUnitEnum, urlWithPartnerCode);
                    wSet.getForecastCondition(i).setUrl(url);
                    return;
                }
            }
        }
    }

    private void saveHourlyUrl(final WeatherSet wSet, final TemperatureUnit temperatureUnitEnum, final JSONArray hourlyForecastsJson)
            throws JSONException {
        // Only the first entry is used. An empty array throws here, before any forecast URL is
        // written.
        JSONObject hourlyForecastObject = hourlyForecastsJson.getJSONObject(0);
        String mobileLink = hourlyForecastObject.getString("MobileLink");
        // Without "day=1" the current URL set elsewhere is kept.
        if (mobileLink.contains("day=1")) {
            String urlWithPartnerCode = ServiceUtils.appendPartnerCodeToUrl(getResources(), mobileLink);
            String url = ServiceUtils.appendTemperatureUnitToUrl(temperatureUnitEnum, urlWithPartnerCode);
            wSet.setCurrentURL(url);
        }
    }

    private void savePrecipitationProbability(final WeatherSet wSet, final JSONArray hourlyForecastsJson) throws JSONException {
        // Needs a current condition that is already present; otherwise the chance is not stored.
        if (wSet.getCurrentCondition() != null) {
            JSONObject hourlyForecastObject = hourlyForecastsJson.getJSONObject(0);
            int precipitation = hourlyForecastObject.getInt("PrecipitationProbability");
            wSet.getCurrentCondition().setChanceOfPrecipitation(precipitation);
        }
    }

    /**
     * This method parses the stream from AccuWeather looking for specific
     * tag and adding them to the WeatherSet.
     */
    @Override
    protected void parseStream(final InputStream is, final WeatherSet wSet) {
        try {
            // The whole body must be a JSON array.
            JSONArray hourlyForecastsJson = new JSONArray(getAllTextInStream(is));

            // Format used to parse the dates of the forecasts
            SimpleDateFormat dateParserFormat = new SimpleDateFormat(
                    "yyyy-" + "MM-" + "dd'T'" + "HH:" + "mm:" + "ss",
                    Locale.getDefault());
            Calendar cal = Calendar.getInstance();

            TemperatureUnit temperatureUnitEnum = getConnector().getTemperatureUnit();
            // The order is current URL, forecast URLs, then precipitation chance; an exception in
            // one step skips the steps after it.
            saveHourlyUrl(wSet, temperatureUnitEnum, hourlyForecastsJson);
            saveForecasts(wSet, temperatureUnitEnum, hourlyForecastsJson, dateParserFormat, cal);
            savePrecipitationProbability(wSet, hourlyForecastsJson);
        } catch (JSONException tjException) {
            Log.e(TAG, "parseHourlyUrl : Error reading data: " + tjException.toString());
        } catch (ParseException tjException) {
            Log.e(TAG, "parseHourlyUrl : Error parsing date: " + tjException.toString());
        }
    }
}
