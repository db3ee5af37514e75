package com.velnenor.weatherservice.forecast.parser;

import android.content.res.Resources;
import android.util.Log;

import com.velnenor.weatherservice.forecast.AccuWeatherConnector;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.weatherservice.utils.TemperatureUnit;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling the results from an AccuWeather request to acquire the
 * forecasted weather.
 */
public class ForecastWeatherParser extends BaseForecastParser {

    /** Name of this class. */
    private static final String TAG = ForecastWeatherParser.class.getSimpleName();

    /**
     * Constructor for the Forecast Weather Parser. The connection is marked as a connection and not
     * a stream.
     * 
     * @param connector The connector used when parsing.
     * @param resources The resources to get the partner code from.
     */
    public ForecastWeatherParser(final AccuWeatherConnector connector, final Resources resources) {
        // Connection mode makes the base class record the response expiry on the set.
        super(connector, resources, ConnectionType.CONNECTION);
    }

    /**
     * Returns the mobile link of the forecast day if it has a day parameter, otherwise null.
     */
    private String getAndValidateForecastDayUrl(final JSONObject forecastDayJson) throws JSONException {
        String mobileLink = forecastDayJson.getString("MobileLink");
        // The match covers the whole link, and "day=" must follow '?' or '&'. So "?day=3" passes
        // but "?today=3" does not.
        if (!mobileLink.matches(".*(\\?|&)day=.*")) {
            return null;
        }
        return mobileLink;
    }

    /**
     * Extract a json object
     * 
     * @param resources property used to get partner code
     * @param forecastDayJson the forecast
     * @param temperatureUnit Temperature unit type used.
     * @return the forecast day, or null if the day has no valid day url.
     * @throws JSONException if JSONObject could not be extracted
     */
    private ForecastCondition getForecastDay(final Resources resources,
            final JSONObject forecastDayJson, final TemperatureUnit temperatureUnit)
            throws JSONException {
        String mobileLink = getAndValidateForecastDayUrl(forecastDayJson);
        if(mobileLink == null) {
            return null;
        }
        // Code to get info
        int dayIcon = forecastDayJson.getJSONObject("Day").getInt("Icon");
        // Both "Day" and "Night" icons are required; a missing one throws and stops the whole
        // forecast parse.
        int nightIcon = forecastDayJson.getJSONObject("Night").getInt("Icon");

        // Values are rounded half up before being stored as ints.
        int minTemp = (int) Math
                .round(forecastDayJson.getJSONObject("Temperature").getJSONObject("Maximum")
                        .getDouble("Value"));
        int tempMin = (int) Math
                .round(forecastDayJson.getJSONObject("Temperature").getJSONObject("Minimum")
                        .getDouble("Value"));

        ForecastCondition forecast = new ForecastCondition(dayIcon, nightIcon, minTemp, tempMin);
        forecast.setDate(forecastDayJson.getString("Date"));
        String weatherText = forecastDayJson.getJSONObject("Day").getString("IconPhrase");
        forecast.setWeatherText(weatherText);

        String urlWithPartnerCode = ServiceUtils.appendPartnerCodeToUrl(resources, mobileLink);
        String url = ServiceUtils.appendTemperatureUnitToUrl(temperatureUnit, urlWithPartnerCode);
        forecast.setUrl(url);

        return forecast;
    }

    /**
     * Sets the forecast summary url to the url of the forecast on the effective date.
     *
     * @param wSet weather to save to
     * @param effectiveDate effective date of the summary
     */
    private void setForecastSummaryUrl(final WeatherSet wSet, final String effectiveDate) {
        // "EffectiveDate" must contain 'T'. The date part before it is then used as a prefix match
        // against each forecast's date.
        String forecastTime = effectiveDate.substring(0, effectiveDate.indexOf('T'));
        // Find the forecast on the effective date to set forecast summary url to
        for (int i = 0; i < wSet.getNrOfForecasts(); i++) {
            String forecastDate = wSet.getForecastCondition(i).getDate();
            // The loop does not stop at a match, so the last matching forecast sets the URL. With
            // no match the summary URL is not set.
            if (forecastDate!=null && forecastDate.startsWith(forecastTime)) {
                wSet.setForecastSummaryUrl(wSet.getForecastUrl(i));
            }
        }
    }

    /**
     * Sets sunrise and sunset for current weather.
     * 
     * @param wSet weather to save to
     * @param dailyForecasts Extracts JSONObject for sunrise times and saves
     * @throws JSONException if JSONObject for the sunrise time could not be found
     */
    private void setSunriseSunset(final WeatherSet wSet, final JSONArray dailyForecasts)
            throws JSONException {

        for (int i = 0; i < dailyForecasts.length(); i++) {
            JSONObject dailyForecastJson = dailyForecasts.getJSONObject(i);
            if (dailyForecastJson == null) {
                continue;
            }
            if(getAndValidateForecastDayUrl(dailyForecastJson) != null) {
                // Only the first day that passes the day-link check supplies sun times, which is
                // the same filter that decides which days are stored.
                long sunriseTime = dailyForecastJson.getJSONObject("Sun").getLong("EpochRise");
                long sunsetTime = dailyForecastJson.getJSONObject("Sun").getLong("EpochSet");

                wSet.getCurrentCondition().setSunrise(sunriseTime);
                wSet.getCurrentCondition().setSunset(sunsetTime);
                break;
            }
        }
    }

    /**
     * This method parses the stream from AccuWeather looking for specific
     * tag and adding them to the WeatherSet.
     */
    @Override
    protected void parseStream(final InputStream is, final WeatherSet wSet) {
        try {
            JSONObject data = new JSONObject(getAllTextInStream(is));
            JSONArray forecastJson = data.getJSONArray("DailyForecasts");
            JSONObject forecasrDay;

            TemperatureUnit temperatureUnitEnum = getConnector().getTemperatureUnit();

            if (forecastJson != null) {
                for (int i = 0; i < forecastJson.length(); i++) {
                    forecasrDay = forecastJson.getJSONObject(i);
                    // getForecastDay runs twice per day, and each call builds a new condition;
                    // only the second one is stored.
                    if (forecasrDay == null) {
                        continue;
                    }
                    // Only days with a valid day url are added.
                    if (getForecastDay(getResources(), forecasrDay, temperatureUnitEnum) != null) {
                        // Days without a valid link are skipped, so a stored forecast's index can
                        // be lower than its index in the response.
                        wSet.addForecast(getForecastDay(getResources(), forecasrDay,
                                temperatureUnitEnum));
                    }
                }
            }

            // "Headline" is read after the days are stored. If it is missing, the forecasts stay
            // but no links or summary are set.
            String mLink = data.getJSONObject("Headline").getString("MobileLink");
            mLink = ServiceUtils.appendPartnerCodeToUrl(getResources(), mLink);
            mLink = ServiceUtils.appendTemperatureUnitToUrl(temperatureUnitEnum, mLink);
            wSet.setExtendedForecastUrl(mLink);

            String forecastSummary = data.getJSONObject("Headline").getString("Text");
            String forecastSummaryTime = data.getJSONObject("Headline").getString("EffectiveDate");
            wSet.setForecastSummary(forecastSummary);
            // Must follow the loop above, because it searches the forecasts already stored.
            setForecastSummaryUrl(wSet, forecastSummaryTime);

            // Sun times need a current condition that is already present; otherwise this step is
            // skipped.
            if (wSet.getCurrentCondition() != null && forecastJson != null) {
                setSunriseSunset(wSet, forecastJson);
            }
        } catch (JSONException tjException) {
            Log.e(TAG, "parseForecast : Error reading data: " + tjException.toString());
        }
    }
}
