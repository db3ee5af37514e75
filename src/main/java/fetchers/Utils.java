package fetchers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;

import com.velnenor.xperiaweather.fetchers.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers of the weather fetchers: the installation id sent with each request, the language asked
 * of the weather service and the Fahrenheit columns of a fetched forecast.
 */
public class Utils {

    private static final String PREFERENCES_NAME = "fetchers";
    private static final String KEY_UNIQUE_ID = "unique_id";

    /**
     * How a city came into the cities table (stored in City_Added_Through).
     */
    public enum LocationInsert {
        SEARCH,
        LOCATION_LAT_LON
    }

    /**
     * Returns the id of this installation, made on the first call and kept from then on.
     */
    public static synchronized String getUniqueID(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uniqueID = preferences.getString(KEY_UNIQUE_ID, null);
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UNIQUE_ID, uniqueID).apply();
        }
        return uniqueID;
    }

    /**
     * Returns the language to ask the weather service for: the device's language with its country
     * when the service supports that pair, else the language alone when supported, else the first
     * supported language.
     */
    public static String getDefaultSupportedLanguageCode(Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String withCountry = language + "-" + locale.getCountry().toLowerCase(Locale.ENGLISH);
        List<String> withCountries = Arrays.asList(
                resources.getStringArray(R.array.accuweather_supported_lang_w_countries));
        if (withCountries.contains(withCountry)) {
            return withCountry;
        }
        String[] languages = resources.getStringArray(R.array.accuweather_supported_lang);
        return Arrays.asList(languages).contains(language) ? language : languages[0];
    }

    /**
     * Adds the Fahrenheit minimum and maximum temperatures and the Fahrenheit page link of the
     * forecast row the cursor stands on, read from its Celsius values.
     */
    public static void putFahrenheitValuesInContentValues(Cursor cursor, ContentValues values) {
        putFahrenheit(cursor, values, "Forecast_Temperature_Minimum_Value");
        putFahrenheit(cursor, values, "Forecast_Temperature_Maximum_Value");
        int link = cursor.getColumnIndex("Forecast_MobileLink");
        if (link != -1 && !cursor.isNull(link)) {
            values.put("Forecast_MobileLink_Imperial",
                    cursor.getString(link).replace("unit=c", "unit=f"));
        }
    }

    private static void putFahrenheit(Cursor cursor, ContentValues values, String celsiusColumn) {
        int index = cursor.getColumnIndex(celsiusColumn);
        if (index != -1 && !cursor.isNull(index)) {
            values.put(celsiusColumn + "_Imperial", cursor.getDouble(index) * 9 / 5 + 32);
        }
    }
}
