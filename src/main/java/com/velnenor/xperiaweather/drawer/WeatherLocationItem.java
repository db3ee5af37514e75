/*
 * Describes one drawer location. The client id, stored city name and my-location flag are fixed at
 * construction; the latest weather data, an updating flag and the location-provider state are set
 * later by callers. toJson and fromJson convert the fixed fields to and from a JSON object under
 * the keys id, city_name and use_my_location, and they do not save the mutable state. equals and
 * hashCode compare the fixed fields, and getCity prefers the city named by the attached weather
 * data.
 */
package com.velnenor.xperiaweather.drawer;

import android.text.TextUtils;

import com.velnenor.weatherservice.forecast.WeatherSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherLocationItem {
    private final String mCityName;
    private final String mClientId;
    private final boolean mUseMyLocation;

    /**
     * Null until setWeatherSet is called. The adapter treats null as "no weather data".
     */
    private WeatherSet mWeatherSet;
    private boolean mUpdating = false;
    /**
     * Read by the adapter to choose the enabled or the disabled my location icon.
     */
    private boolean mLocationProviderEnabled = false;

    public WeatherLocationItem(String clientId, String cityName, boolean useMyLocation) {
        mClientId = clientId;
        mCityName = cityName;
        mUseMyLocation = useMyLocation;
        mWeatherSet = null;
    }

    /**
     * getString throws JSONException when id or city_name is absent. use_my_location falls back to
     * false.
     */
    public static WeatherLocationItem fromJson(JSONObject jsonObject) throws JSONException {
        String clientId = jsonObject.getString("id");
        String cityName = jsonObject.getString("city_name");
        boolean useMyLocation = jsonObject.optBoolean("use_my_location", false);

        return new WeatherLocationItem(clientId, cityName, useMyLocation);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check also rejects null.
        if (!(o instanceof WeatherLocationItem)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // Any two my location items are considered equal.
        if (mUseMyLocation && ((WeatherLocationItem) o).isUseMyLocation()) {
            return true;
        }
        return TextUtils.equals(mClientId, ((WeatherLocationItem) o).getClientId())
                && TextUtils.equals(mCityName, ((WeatherLocationItem) o).mCityName);
    }

    public String getCity() {
        // Prefers a non-empty city from the weather set's location. Otherwise it returns the
        // stored name, which may itself be null or empty.
        if (mWeatherSet != null
                && mWeatherSet.getLocation() != null
                && !TextUtils.isEmpty(mWeatherSet.getLocation().getCity())) {
            return mWeatherSet.getLocation().getCity();
        }
        return mCityName;
    }

    public String getClientId() {
        return mClientId;
    }

    public WeatherSet getWeatherSet() {
        return mWeatherSet;
    }

    @Override
    public int hashCode() {
        // Any two my location items are equal, so they share one hash code.
        if (mUseMyLocation) {
            return 1;
        }
        // Otherwise mClientId and mCityName must be non-null, or this throws NullPointerException.
        int result = 17;
        result = 31 * result + mClientId.hashCode();
        result = 31 * result + mCityName.hashCode();
        result = 31 * result + (mUseMyLocation ? 1 : 0);

        return result;
    }

    public boolean isLocationProviderEnabled() {
        return mLocationProviderEnabled;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    public boolean isUseMyLocation() {
        return mUseMyLocation;
    }

    public void setLocationProviderEnabled(boolean locationProviderEnabled) {
        mLocationProviderEnabled = locationProviderEnabled;
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    public void setWeatherSet(WeatherSet weatherSet) {
        mWeatherSet = weatherSet;
    }

    /**
     * Writes exactly the keys that fromJson reads. For a non-null id and city name, a round trip
     * gives back an equal item, but without its weather set or flags.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("city_name", mCityName);
        jsonObject.put("id", mClientId);
        jsonObject.put("use_my_location", mUseMyLocation);

        return jsonObject;
    }
}
