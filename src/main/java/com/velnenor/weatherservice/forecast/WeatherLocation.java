package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WeatherLocation implements Parcelable {
    private String mCity;
    private String mState;
    private String mCountry;
    private String mId;
    private long mUpdateLocationTime;
    /**
     * -Double.MAX_VALUE marks an unset coordinate, and isRequiredLocationDataAvailable compares
     * against it. 0 cannot serve as the marker since 0,0 is a real position.
     */
    private double mLatitude = -Double.MAX_VALUE;
    private double mLongitude = -Double.MAX_VALUE;

    public WeatherLocation() {
    }

    /**
     * Creates a new instance based on another WeatherLocation instance
     *
     * @param wl A WeatherLocation object to use when creating the new instance
     */
    public WeatherLocation(WeatherLocation wl) {
        // Copies all seven fields, unlike parceling, which keeps only four.
        mCity = wl.getCity();
        mState = wl.getState();
        mCountry = wl.getCountry();
        mId = wl.getId();
        mUpdateLocationTime = wl.getUpdateLocationTime();
        mLatitude = wl.getLatitude();
        mLongitude = wl.getLongitude();
    }

    /**
     * Leaves both coordinates unset and the update time at 0.
     */
    public WeatherLocation(String city, String state, String country, String id) {
        mCity = city;
        mState = state;
        mCountry = country;
        mId = id;
    }

    /**
     * Leaves city, state, country and id null, so only the coordinates satisfy
     * isRequiredLocationDataAvailable.
     */
    public WeatherLocation(double latitude, double longitude, long updateTime) {
        setCoordinates(latitude, longitude, updateTime);
    }

    /**
     * Returns city of this location
     * 
     * @return City as a string
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Returns country of this location
     * 
     * @return Country as a string
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * Returns id of this location
     * 
     * @return Id as a string
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns latitude of this location
     * 
     * @return Latitude as a double
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns longitude of this location
     * 
     * @return Longitude as a double
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns state of this location
     * 
     * @return State as a string
     */
    public String getState() {
        return mState;
    }

    public long getUpdateLocationTime() {
        return mUpdateLocationTime;
    }

    /**
     * @return Returns true if id is present or if both longitide and latitude are set. False
     *         otherwise.
     */
    public boolean isRequiredLocationDataAvailable() {
        // A non-empty id is enough on its own. Without one, both coordinates must differ from the
        // unset marker.
        if (!TextUtils.isEmpty(mId)) {
            return true;
        }
        if (mLatitude != -Double.MAX_VALUE
                && mLongitude != -Double.MAX_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Sets the city to be associated with this location
     * 
     * @param city The city name
     * @param state The state name this city is located in.
     * @param country The country name this city is located in.
     * @param id The id for this location.
     */
    public void setCity(String city, String state, String country, String id) {
        mCity = city;
        mState = state;
        mCountry = country;
        mId = id;
    }

    public void setCoordinates(double latitude, double longitude, long updateTime) {
        mLatitude = latitude;
        mLongitude = longitude;
        mUpdateLocationTime = updateTime;
    }

    @Override
    public String toString() {
        return "Location[" + mId + " " + mCity + " " + mLatitude + ", " + mLongitude + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only city, state, country and id are written. Coordinates and update time are not, so an
        // unparceled copy has unset coordinates and an update time of 0. CREATOR must read in this
        // same order.
        out.writeString(mCity);
        out.writeString(mState);
        out.writeString(mCountry);
        out.writeString(mId);
    }

    public static final Parcelable.Creator<WeatherLocation> CREATOR = new Parcelable.Creator<WeatherLocation>() {

        @Override
        public WeatherLocation createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the four reads land in city, state,
            // country and id, the order writeToParcel uses.
            return new WeatherLocation(in.readString(), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }

    };
}
