package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velnenor.weatherservice.utils.LocalTime;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A parcelable representation of weather conditions and forecasts.
 */
public class WeatherSet implements Parcelable {

    private ArrayList<ForecastCondition> mForecastConditions;

    private WeatherLocation mWeatherLocation;

    private CurrentCondition mCurrentCondition;

    /** Forecast expiration time in ms (System.currentTimeMillis()) */
    private long mForecastExpirationTimeMs;

    private String mClientId;

    private String mCurrentUrl;

    private String mExtendedForecastUrl;

    private String mAlertUrl;

    private String mAlertDescription;

    private int mAlertPriority;

    /** Offset between the GMT timezone and the timezone of this location */
    private float mGmtOffset;

    private long mLastUpdateSuccess;

    private int mLastState;

    private boolean mWrongLocale;

    private boolean mIsCached;

    private String mForecastSummary;

    private String mForecastSummaryUrl;

    private String mTemperatureUnit;

    /**
     * Constructs a WeatherSet with a client ID
     *
     * @param clientId The ID of the client that requested the data
     */
    public WeatherSet(String clientId) {
        // 7 is only the initial capacity; more forecasts can be added.
        mForecastConditions = new ArrayList<ForecastCondition>(7);
        mClientId = clientId;
    }

    /**
     * Creates a new instance of a WeatherSet based on another WeatherSet.
     *
     * @param weatherSet A WeatherSet instance to use as a template
     */
    public WeatherSet(WeatherSet weatherSet) {
        mForecastConditions = new ArrayList<ForecastCondition>(7);
        mClientId = weatherSet.getClientId();
        mCurrentCondition = new CurrentCondition(weatherSet.getCurrentCondition());

        int nrOfForecasts = weatherSet.getNrOfForecasts();
        for (int i = 0; i < nrOfForecasts; i++) {
            mForecastConditions.add(new ForecastCondition(weatherSet.getForecastCondition(i)));
        }

        // These two fields are copied raw, so null stays null. The alert URL and description below
        // go through getters, so null or empty becomes the default address and "". hasWeatherAlert
        // treats the default address as no alert, so the copy reports the same as the source.
        mCurrentUrl = weatherSet.mCurrentUrl;
        mExtendedForecastUrl = weatherSet.mExtendedForecastUrl;
        WeatherLocation location = weatherSet.getLocation();
        if (location != null) {
            mWeatherLocation = new WeatherLocation(weatherSet.getLocation());
        }
        mAlertUrl = weatherSet.getAlertUrl();
        mAlertDescription = weatherSet.getAlertDescription();
        mAlertPriority = weatherSet.getAlertPriority();
        mGmtOffset = weatherSet.getGmtOffset();
        mLastUpdateSuccess = weatherSet.getLastUpdateSuccess();
        mLastState = weatherSet.getLastState();
        mIsCached = weatherSet.isCached();
        mForecastSummary = weatherSet.getForecastSummary();
        mForecastSummaryUrl = weatherSet.getForecastSummaryUrl();
        mForecastExpirationTimeMs = weatherSet.getForecastExpirationTimeMs();
        mTemperatureUnit = weatherSet.getTemperatureUnit();
        mWrongLocale = weatherSet.mWrongLocale;
    }

    /**
     * Checks if the time in ms is in the past
     *
     * @param timeInMs The time to check
     * @return true if timeInMs is in the past, false otherwise
     */
    private static boolean isTimeInPast(long timeInMs) {
        // The comparison is strict, so a time equal to now is not in the past.
        return timeInMs < System.currentTimeMillis();
    }

    /**
     * Adds a forecast object to the weather data
     *
     * @param forecasts
     */
    public void addForecast(ForecastCondition forecasts) {
        mForecastConditions.add(forecasts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a description of the weather alert
     *
     * @return The description of the weather alert
     */
    public String getAlertDescription() {
        // Never returns null; a null or empty description becomes "".
        return TextUtils.isEmpty(mAlertDescription) ? "" : mAlertDescription;
    }

    /**
     * Returns the alert priority for this weather set
     *
     * @return alert priority as an integer
     */
    public int getAlertPriority() {
        return mAlertPriority;
    }

    /**
     * Returns the URL of the weather alert
     *
     * @return The URL of the alert
     */
    public String getAlertUrl() {
        // Never returns null; a null or empty value falls back to the default address. The current
        // and extended forecast URL getters do the same.
        return TextUtils.isEmpty(mAlertUrl) ? "http://m.accuweather.com" : mAlertUrl;
    }

    /**
     * Returns the client id.
     *
     * @return The client id
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * Returns a condition for a certain day in the forecast
     *
     * @param day Index of the day in the forecast
     * @return A condition as an integer
     */
    public int getCondition(int day) {
        // Returns -1 for a missing day, because getForecastCondition returns null and the
        // NullPointerException is caught. Catching Exception also hides any failure inside the
        // condition.
        int condition = -1;
        try {
            condition = getForecastCondition(day).getDayWeatherType();
        } catch (Exception e) {
            // Weather is null, keep current value
        }
        return condition;
    }

    /**
     * Returns a condition text for a certain day in the forecast
     *
     * @param day Index of the day in the forecast
     * @return A condition as a string
     */
    public String getConditionText(int day) {
        // Returns "" for a missing day. A null text from an existing condition is returned as
        // null.
        String conditionText = "";
        try {
            conditionText = getForecastCondition(day).getWeatherText();
        } catch (Exception e) {
            // Weather is null, keep current value
        }
        return conditionText;
    }

    /**
     * Returns the current condition
     *
     * @return The current condition
     */
    public CurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    /**
     * Returns the URL of the current weather info
     *
     * @return The URL of the current weather info
     */
    public String getCurrentUrl() {
        return TextUtils.isEmpty(mCurrentUrl) ? "http://m.accuweather.com" : mCurrentUrl;
    }

    /**
     * Returns the URL of the extended forecast
     *
     * @return The URL of the extended forecast
     */
    public String getExtendedForecastUrl() {
        return TextUtils.isEmpty(mExtendedForecastUrl) ? "http://m.accuweather.com" : mExtendedForecastUrl;
    }

    /**
     * Returns the weather forecast of a day.
     *
     * @param day Index of the day in the extended forecast
     * @return The all conditions for a day, or null if there is no such day
     */
    public ForecastCondition getForecastCondition(int day) {
        ForecastCondition conditions = null;
        // A negative day passes this check and get throws IndexOutOfBoundsException. Only the
        // wrapping getters below catch it.
        if (mForecastConditions.size() > day) {
            conditions = mForecastConditions.get(day);
        }
        return conditions;
    }

    /**
     * Returns the live list, so changes to it change this set.
     */
    public ArrayList<ForecastCondition> getForecastConditions() {
        return mForecastConditions;
    }

    /**
     * Returns the point in time (System.currentTimeMillis) when the forecast is considered too old.
     *
     * @return Forecast expiration ms
     */
    public long getForecastExpirationTimeMs() {
        return mForecastExpirationTimeMs;
    }

    public String getForecastSummary() {
        return mForecastSummary;
    }

    /**
     * Returns the URL of the forecast summary
     *
     * @return The URL of the forecast summary
     */
    public String getForecastSummaryUrl() {
        return mForecastSummaryUrl;
    }

    public String getForecastUrl(int day) {
        String url = null;
        // An out-of-range day gives null; a negative day throws.
        if (day < mForecastConditions.size()) {
            url = mForecastConditions.get(day).getUrl();
        }
        return url;
    }

    /**
     * Returns the GMT offset
     *
     * @return The GMT offset as a float
     */
    public float getGmtOffset() {
        return mGmtOffset;
    }

    /**
     * Returns the last state set for this weather set
     *
     * @return The last state
     */
    public int getLastState() {
        return mLastState;
    }

    public long getLastUpdateSuccess() {
        return mLastUpdateSuccess;
    }

    public WeatherLocation getLocation() {
        return mWeatherLocation;
    }

    /**
     * Returns the maximum temperature for a certain day in the forecast
     *
     * @param day Index of the day in the forecast
     * @return The highest temperature as an integer
     */
    public int getMaxTemperature(int day) {
        // Integer.MIN_VALUE means there is no such day; 701 uses the same marker.
        int temperature = Integer.MIN_VALUE;
        try {
            temperature = getForecastCondition(day).getHighTemperature();
        } catch (Exception e) {
            // Weather is null, keep current value
        }
        return temperature;
    }

    /**
     * Returns the minimum temperature for a certain day in the forecast
     *
     * @param day Index of the day in the forecast
     * @return The lowest temperature as an integer
     */
    public int getMinTemperature(int day) {
        int temperature = Integer.MIN_VALUE;
        try {
            temperature = getForecastCondition(day).getLowTemperature();
        } catch (Exception e) {
            // Weather is null, keep current value
        }
        return temperature;
    }

    public int getNrOfForecasts() {
        return mForecastConditions.size();
    }

    public String getTemperatureUnit() {
        return mTemperatureUnit;
    }

    /**
     * Checks if this weather set was fetched with a fallback language
     *
     * @return true if the weather set uses a fallback language, otherwise false
     */
    public boolean getWrongLocale() {
        return mWrongLocale;
    }

    public boolean hasData() {
        // Coordinates alone do not count; a location with a non-null city is required.
        return getLocation() != null && getLocation().getCity() != null;
    }

    /**
     * Returns true/false according to if we have valid weather data or not. Weather data is only
     * valid for max 3 days, or on the local date of the last update plus three days if that is
     * less than 4 days ago.
     *
     * @return true if data is valid otherwise false
     */
    public boolean hasValidData() {
        // return false if there is no data available
        if (!hasData()) {
            return false;
        }
        // Data is valid while the last update is at most three days old and not in the future.
        // Between three and four days it stays valid only while the local date equals that of the
        // update time plus three days. For example, data updated Monday 22:00 local is still valid
        // Thursday 23:30 and invalid Friday 00:30.
        long currentTimeMs = System.currentTimeMillis();
        // check if the data is up to date
        if (currentTimeMs > mLastUpdateSuccess + TimeUnit.DAYS.toMillis(3)) {
            if (currentTimeMs < mLastUpdateSuccess + TimeUnit.DAYS.toMillis(4)) {
                /*
                 * Check if the date of the last update time plus three days is the same as the
                 * current date. If so the data should be valid as we can still use it to show
                 * the last day(forth) in the forecast.
                 */
                float offset = getGmtOffset();
                // An offset equal to Integer.MIN_VALUE turns this extra day off.
                if (offset != (float) Integer.MIN_VALUE) {
                    long forecastTime = mLastUpdateSuccess + TimeUnit.DAYS.toMillis(3);
                    if (LocalTime.isSameDate(forecastTime, currentTimeMs, offset)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (currentTimeMs < mLastUpdateSuccess) {
            return false;
        }
        // The last updated time is 0 if it has never been set.
        if (mLastUpdateSuccess == 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks if this weather set has a weather alarm
     *
     * @return true if there's a weather alarm, otherwise false
     */
    public boolean hasWeatherAlert() {
        // The default address counts as no alert, matching the fallback in getAlertUrl.
        return !TextUtils.isEmpty(mAlertUrl) && !mAlertUrl.equals("http://m.accuweather.com");
    }

    /**
     * Checks if this weather set is from the cache
     *
     * @return true if this weather set is from the cache, otherwise false
     */
    public boolean isCached() {
        return mIsCached;
    }

    /**
     * Checks if this WeatherSet object is up to date with the time passed since it was refreshed.
     *
     * @return true if the WeatherSet is up to date, otherwise false.
     */
    public boolean isWeatherDataUpToDate() {
        // State 1 makes the data out of date regardless of its age.
        if (mLastState == 1) {
            return false;
        }

        // Data is up to date for ages from 0 through exactly one hour. An age of 61 minutes, or a
        // negative age from an update stamped in the future, gives false.
        long dataAgeMs = (System.currentTimeMillis() - mLastUpdateSuccess);
        // check if time is in the future
        if (dataAgeMs < 0) {
            return false;
        }
        // check if more than one hour old
        if (dataAgeMs > TimeUnit.HOURS.toMillis(1)) {
            return false;
        }
        // otherwise data is up to date
        return true;
    }

    /**
     * Sets the description on the weather alert
     *
     * @param alertDescription The description on the weather alert
     */
    public void setAlertDescription(String alertDescription) {
        mAlertDescription = alertDescription;
    }

    /**
     * Sets the alert priority for this weather set
     *
     * @param alertPriority the alert priority
     */
    public void setAlertPriority(int alertPriority) {
        mAlertPriority = alertPriority;
    }

    /**
     * Sets the URL of the alert
     *
     * @param alertUrl The URL of the alert
     */
    public void setAlertUrl(String alertUrl) {
        mAlertUrl = alertUrl;
    }

    public void setCurrentCondition(CurrentCondition currentCondition) {
        mCurrentCondition = currentCondition;
    }

    /**
     * Sets the URL that has information about the current weather conditions
     *
     * @param url The URL that has information about the current weather conditions
     */
    public void setCurrentURL(String url) {
        mCurrentUrl = url;
    }

    /**
     * Sets the URL that has information about the extended forecast
     *
     * @param url The URL that has information about the extended forecast
     */
    public void setExtendedForecastUrl(String url) {
        mExtendedForecastUrl = url;
    }

    /**
     * Sets the date and time when the forecast is considered too old. The time can only be moved
     * earlier, unless the current value is already in the past.
     *
     * @param timeMs The time in ms that the forecast expires
     */
    public void setForecastExpirationDate(long timeMs) {
        // Accepts the new time if the stored one is already past or the new one is earlier. The
        // initial 0 is in the past, so the first call always sets it. For example, with the stored
        // expiry in 2 hours, a new value 5 hours away is ignored and one 1 hour away replaces it.
        if (isTimeInPast(mForecastExpirationTimeMs) || timeMs < mForecastExpirationTimeMs) {
            mForecastExpirationTimeMs = timeMs;
        }
    }

    /**
     * Sets the summary of the forecast
     *
     * @param summary The summary of the forecast as a string
     */
    public void setForecastSummary(String summary) {
        mForecastSummary = summary;
    }

    /**
     * Sets the URL that has the forecast summary
     *
     * @param url The URL that has the forecast summary
     */
    public void setForecastSummaryUrl(String url) {
        mForecastSummaryUrl = url;
    }

    /**
     * Sets the URL for the weather forecast for a specific day
     *
     * @param day Index of the day in the forecast
     * @param weatherURL The URL that has information about the weather forecast for this day
     */
    public void setForecastURL(int day, String weatherURL) {
        // Out-of-range days are ignored silently; a negative day throws.
        if (day < mForecastConditions.size()) {
            mForecastConditions.get(day).setUrl(weatherURL);
        }
    }

    /**
     * Sets the GMT offset
     *
     * @param offset The GMT offset
     */
    public void setGmtOffset(float offset) {
        mGmtOffset = offset;
    }

    public void setIsCached() {
        mIsCached = true;
    }

    /**
     * Sets the last state this weather set had
     *
     * @param lastState The last state of the set
     */
    public void setLastState(int lastState) {
        mLastState = lastState;
    }

    /**
     * Sets the time of the last sucessful weather data update
     *
     * @param timeMs The time of the last update in ms
     */
    public void setLastUpdateSuccess(long timeMs) {
        mLastUpdateSuccess = timeMs;
    }

    public void setLocation(WeatherLocation weatherLocation) {
        mWeatherLocation = weatherLocation;
    }

    public void setTemperatureUnit(String unit) {
        mTemperatureUnit = unit;
    }

    public void setWrongLocale(boolean wrongLocale) {
        mWrongLocale = wrongLocale;
    }

    @Override
    public String toString() {
        if (mWeatherLocation != null) {
            return "WeatherSet[" + mWeatherLocation.getCity() + " " + mCurrentCondition + ", "
                    + mClientId
                    + "]";
        }
        return "WeatherSet - no location, condition=" + mCurrentCondition + ", mClientId=" + mClientId
                + ", mLastState=" + mLastState;

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match createFromParcel read for read.
        out.writeString(mClientId);
        out.writeParcelable(mCurrentCondition, flags);
        out.writeList(mForecastConditions);
        out.writeString(mCurrentUrl);
        out.writeString(mExtendedForecastUrl);
        out.writeParcelable(mWeatherLocation, flags);
        out.writeString(mAlertUrl);
        out.writeString(mAlertDescription);
        out.writeInt(mAlertPriority);
        out.writeFloat(mGmtOffset);
        out.writeLong(mLastUpdateSuccess);
        out.writeInt(mLastState);
        // The boolean is written as one byte, and the reader treats any non-zero value as true.
        out.writeByte((byte)(mIsCached ? 1 : 0));
        out.writeString(mForecastSummary);
        out.writeString(mForecastSummaryUrl);
        out.writeLong(mForecastExpirationTimeMs);
        out.writeString(mTemperatureUnit);
        out.writeByte((byte)(mWrongLocale ? 1 : 0));
    }

    public static final Parcelable.Creator<WeatherSet> CREATOR = new Parcelable.Creator<WeatherSet>() {

        @Override
        public WeatherSet createFromParcel(Parcel in) {
            // The constructor takes the first string as the client id and creates the empty list
            // that readList then fills.
            WeatherSet weatherSet = new WeatherSet(in.readString());
            weatherSet.mCurrentCondition = in.readParcelable(CurrentCondition.class
                    .getClassLoader());
            in.readList(weatherSet.mForecastConditions, ForecastCondition.class
                    .getClassLoader());
            weatherSet.mCurrentUrl = in.readString();
            weatherSet.mExtendedForecastUrl = in.readString();
            weatherSet.mWeatherLocation = in.readParcelable(WeatherLocation.class
                    .getClassLoader());
            weatherSet.mAlertUrl = in.readString();
            weatherSet.mAlertDescription = in.readString();
            weatherSet.mAlertPriority = in.readInt();
            weatherSet.mGmtOffset = in.readFloat();
            weatherSet.mLastUpdateSuccess = in.readLong();
            weatherSet.mLastState = in.readInt();
            weatherSet.mIsCached = in.readByte() != 0;
            weatherSet.mForecastSummary = in.readString();
            weatherSet.mForecastSummaryUrl = in.readString();
            weatherSet.mForecastExpirationTimeMs = in.readLong();
            weatherSet.mTemperatureUnit = in.readString();
            weatherSet.mWrongLocale = in.readByte() != 0;
            return weatherSet;
        }

        @Override
        public WeatherSet[] newArray(int size) {
            return new WeatherSet[size];
        }

    };
}
