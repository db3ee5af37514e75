/*
 * Robolectric tests that changing the unit setting changes what the app reads. After London's data
 * is fetched, the unit preference is set to imperial, and the temperature columns chosen by Utils
 * are read again and compared with the converted Celsius values. The same test checks that the
 * wind unit follows the temperature unit when none is set, and that Utils.formatSpeed turns the
 * stored imperial wind speed into each wind unit. A second test runs with a US mobile country code
 * and expects both the app settings and the weather service to start in imperial.
 */
package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;

import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnitChangeTest {


    private Context mContext;

    /** The temperatures the cards and widgets read, in the columns of the unit now set. */
    private double[] temperatures() {
        // The column names depend on the stored unit setting, so the same query reads Celsius or
        // Fahrenheit columns.
        String[] columns = {Utils.getCurrentTemperatureColumnName(mContext),
                Utils.getForecastMaxTemperatureColumnName(mContext),
                Utils.getForecastMinTemperatureColumnName(mContext),
                Utils.getRealFeelColumnName(mContext)};
        try (Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.AGGREGATES, "328328"), columns, null, null, null)) {
            double[] values = new double[columns.length];
            // NaN marks a value that is not there yet, either because there is no row or because
            // the column is null.
            Arrays.fill(values, Double.NaN);
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < columns.length; i++) {
                    values[i] = cursor.isNull(i) ? Double.NaN : cursor.getDouble(i);
                }
            }
            return values;
        }
    }

    private static int speed(String text) {
        // Parses the leading integer of a formatted speed such as "10 kn", which requires a space
        // after the number.
        return Integer.parseInt(text.substring(0, text.indexOf(' ')));
    }

    @Test
    public void aUnitChangeShowsEveryTemperatureAndWindSpeedConverted() throws Exception {
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        Utils.insertCityToDatabase(mContext, "328328");
        // Arrays.toString writes NaN as "NaN", so this condition holds once all four columns have
        // values.
        StandInServer.await(() -> !Arrays.toString(temperatures()).contains("NaN"));
        double[] celsius = temperatures();

        // Only the unit preference changes and the stored rows stay as they are, so the second
        // read must come from other columns.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mContext.getString(R.string.unit_format_key), "IMPERIAL").apply();
        double[] fahrenheit = temperatures();
        for (int i = 0; i < celsius.length; i++) {
            // The tolerance of 0.6 allows for rounded stored values; for example, 9 °C becomes 9 ×
            // 9/5 + 32 = 48.2 °F, and a stored 48 is within it.
            assertEquals(celsius[i] * 9 / 5 + 32, fahrenheit[i], 0.6);
        }
        // With no wind unit chosen yet, it follows the temperature unit.
        assertEquals(WindSpeedUnit.MILESPERHOUR, new WeatherApplicationSettings(mContext)
                .getWindSpeedUnit(mContext.getResources()));

        // The cards format the imperial wind speed in the unit chosen.
        double kmh;
        double mph;
        try (Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(
                WeatherProviderContract.Uris.CONDITIONS, "328328"), new String[] {
                "Condition_Wind_Speed_Metric_Value", "Condition_Wind_Speed_Imperial_Value"},
                null, null, null)) {
            cursor.moveToFirst();
            // The metric value is read as km/h and serves as the check, while the imperial mph
            // value is the input to formatSpeed.
            kmh = cursor.getDouble(0);
            mph = cursor.getFloat(1);
        }
        TemperatureUnit from = TemperatureUnit.IMPERIAL;
        // Converting from miles per hour to miles per hour only rounds the value.
        assertEquals(Math.round(mph), speed(Utils.formatSpeed(mContext, (float) mph, from,
                WindSpeedUnit.MILESPERHOUR)));
        assertEquals(kmh, speed(Utils.formatSpeed(mContext, (float) mph, from,
                WindSpeedUnit.KILOMETERSPERHOUR)), 1);
        // The expected values come from km/h: m/s is km/h divided by 3.6 and knots is km/h divided
        // by 1.852. For example, 18 km/h gives 5 m/s and about 9.7 kn, and a tolerance of 1 covers
        // rounding and the mph conversion.
        assertEquals(kmh / 3.6, speed(Utils.formatSpeed(mContext, (float) mph, from,
                WindSpeedUnit.METERSPERSECOND)), 1);
        assertEquals(kmh / 1.852, speed(Utils.formatSpeed(mContext, (float) mph, from,
                WindSpeedUnit.KNOTS)), 1);
    }

    /**
     * The mcc312 qualifier sets a US mobile country code, and no unit preference is stored, so the
     * defaults decide.
     */
    @Test
    @Config(qualifiers = "mcc312")
    public void onAUsNetworkTheAppAndTheWeatherServiceStartInFahrenheit() {
        mContext = RuntimeEnvironment.getApplication();
        assertEquals(TemperatureUnit.IMPERIAL, new WeatherApplicationSettings(mContext)
                .getTemperatureUnit(mContext.getResources()));
        // The weather service library has its own TemperatureUnit type, which is checked
        // separately.
        assertEquals(com.velnenor.weatherservice.utils.TemperatureUnit.IMPERIAL,
                ServiceUtils.getTemperatureUnit(mContext));
    }
}
