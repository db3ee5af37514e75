package fetchers.retrofit;

import android.content.Context;

import com.velnenor.xperiaweather.fetchers.R;

/**
 * The weather service's API key, kept in three parts: part A in the resources, parts B and C set
 * by the application at start. The key is the three parts joined as they stand.
 */
public class AccuWeatherApiKey {

    public static String API_KEY_PART_B = "";
    public static byte[] API_KEY_PART_C = new byte[0];

    private final String mPartA;

    public AccuWeatherApiKey(Context context) {
        mPartA = context.getString(R.string.APIKEY_PART_A);
    }

    @Override
    public String toString() {
        StringBuilder key = new StringBuilder(mPartA).append(API_KEY_PART_B);
        for (byte part : API_KEY_PART_C) {
            key.append(String.format("%02x", part));
        }
        return key.toString();
    }
}
