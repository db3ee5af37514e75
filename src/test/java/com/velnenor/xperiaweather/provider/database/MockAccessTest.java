/*
 * Checks that the MOCK data access, made by DataAccessFactory, returns for city key 328328 a city
 * row, a condition, an alert and a forecast value. The last check shows that a query for every
 * city, with no selection and no key, lists 328328 first.
 */
package com.velnenor.xperiaweather.provider.database;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MockAccessTest {

    /**
     * moveToFirst fails the test on an empty cursor; the column is looked up by name in the first
     * row.
     */
    private static String read(Cursor cursor, String column) {
        assertTrue(cursor.moveToFirst());
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Test
    public void mockAccessServesTheRawFilesByCityKey() {
        DataAccess mock = DataAccessFactory.getDataAccessObject(
                RuntimeEnvironment.getApplication(), DataAccessFactory.AccessType.MOCK);

        assertEquals("London", read(mock.getRow("cities", null, "328328"), "City_LocalizedName"));
        assertEquals("Sunny", read(mock.getRow("conditions", null, "328328"),
                "Condition_WeatherText"));
        assertEquals("Wind warning", read(mock.getRow("alerts", null, "328328"),
                "Alert_Description_Localized"));
        // Asks for one column only, and its value comes back as the string "22.0".
        assertEquals("22.0", read(mock.getRow("forecasts",
                new String[] {"Forecast_Temperature_Maximum_Value"}, "328328"),
                "Forecast_Temperature_Maximum_Value"));
        assertEquals("328328", read(mock.getRows("cities", null, null, null, null), "City_Key"));
    }
}
