/*
 * Holds one current-weather snapshot and can cross process boundaries as a Parcelable.
 * writeToParcel and CREATOR must handle the thirteen values in the same order, because a parcel
 * carries no field names. Most fields are fixed at construction. Only the precipitation chance,
 * sunrise and sunset have setters for later changes.
 */
package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds all "current weather conditions" related information.
 */
public class CurrentCondition implements Parcelable {

    /**
     * Reads values back in exactly the order writeToParcel writes them; moving or adding a field
     * on one side only shifts every later value into the wrong slot.
     */
    public static final Parcelable.Creator<CurrentCondition> CREATOR
            = new Parcelable.Creator<CurrentCondition>() {
        public CurrentCondition createFromParcel(Parcel in) {
            // The argument order follows the write order: weather type, temperature, real feel,
            // text, daytime flag, wind speed, precipitation chance, 3-hour summary, sunrise,
            // sunset, humidity, UV index, UV text. The daytime flag comes back true for any
            // nonzero byte.
            return new CurrentCondition(
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readString(),
                    (in.readByte() != 0) ? true : false,
                    in.readFloat(),
                    in.readInt(),
                    in.readFloat(),
                    in.readLong(),
                    in.readLong(),
                    in.readInt(),
                    in.readInt(),
                    in.readString());
        }

        public CurrentCondition[] newArray(int size) {
            return new CurrentCondition[size];
        }
    };

    private final int mWeatherType;
    private final int mTemperature;
    private final int mRealFeel;
    private final String mWeatherText;
    private final boolean mIsDaytime;
    private final float mWindSpeed;
    /**
     * These fields are not final. The precipitation chance, sunrise and sunset can change after
     * construction through their setters.
     */
    private int mChanceOfPrecipitation;
    private float mPrecipSummary3Hrs;
    private long mSunrise;
    private long mSunset;
    private final int mHumidity;
    private final int mUvIndex;
    private final String mUvIndexText;

    /**
     * Parameterized constructor
     */
    public CurrentCondition(int weatherType, int temperature, int realFeel, String weatherText,
            boolean isDaytime, float windSpeed, int percentPrecipitation,
            float precipitationSummary3Hrs, long sunrise, long sunset,
            int humidity, int uvIndex, String uvIndexText) {
        mWeatherType = weatherType;
        mTemperature = temperature;
        mRealFeel = realFeel;
        mWeatherText = weatherText;
        mIsDaytime = isDaytime;
        mWindSpeed = windSpeed;
        mChanceOfPrecipitation = percentPrecipitation;
        mPrecipSummary3Hrs = precipitationSummary3Hrs;

        mSunrise = sunrise;
        mSunset = sunset;
        mHumidity = humidity;
        mUvIndex = uvIndex;
        mUvIndexText = uvIndexText;
    }

    /**
     * Default constructor
     */
    public CurrentCondition() {
        // Weather type and temperature start at Integer.MIN_VALUE, the other numbers at zero, the
        // weather text empty and the UV text null.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE, 0, "", false, 0.0f, 0, 0.0f, 0, 0, 0, 0, null);
    }

    /**
     * Copy constructor
     */
    public CurrentCondition(CurrentCondition cc) {
        super();

        // A null source is replaced by a default instance, so copying null gives the same values
        // as the no-argument constructor instead of throwing.
        if (cc == null) {
            cc = new CurrentCondition();
        }

        mWeatherType = cc.getWeatherType();
        mTemperature = cc.getTemperature();
        mRealFeel = cc.getRealFeel();
        mWeatherText = cc.getWeatherText();
        mIsDaytime = cc.getIsDaytime();
        mWindSpeed = cc.getWindSpeed();
        mChanceOfPrecipitation = cc.getChanceOfPrecipitation();
        mPrecipSummary3Hrs = cc.getPrecipitationSummary3Hrs();

        mSunrise = cc.getSunrise();
        mSunset = cc.getSunset();
        mHumidity = cc.getHumidity();
        mUvIndex = cc.getUvIndex();
        mUvIndexText = cc.getUvIndexText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters and Setters
     */
    public int getChanceOfPrecipitation() {
        return mChanceOfPrecipitation;
    }

    public int getHumidity() {
        return mHumidity;
    }

    public boolean getIsDaytime() {
        return mIsDaytime;
    }

    public float getPrecipitationSummary3Hrs() {
        return mPrecipSummary3Hrs;
    }

    public int getRealFeel() {
        return mRealFeel;
    }

    public long getSunrise() {
        return mSunrise;
    }

    public long getSunset() {
        return mSunset;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public int getUvIndex() {
        return mUvIndex;
    }

    public String getUvIndexText() {
        return mUvIndexText;
    }

    public String getWeatherText() {
        return mWeatherText;
    }

    public int getWeatherType() {
        return mWeatherType;
    }

    public float getWindSpeed() {
        return mWindSpeed;
    }

    public void setChanceOfPrecipitation(int chanceOfPrecipitation) {
        mChanceOfPrecipitation = chanceOfPrecipitation;
    }

    public void setSunrise(long sunrise) {
        mSunrise = sunrise;
    }

    public void setSunset(long sunset) {
        mSunset = sunset;
    }

    @Override
    public String toString() {
        // Reports only the weather type, for example "Current type: 7", and leaves all other
        // values out.
        return "Current type: " + mWeatherType;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mWeatherType);
        out.writeInt(mTemperature);
        out.writeInt(mRealFeel);
        out.writeString(mWeatherText);
        // A Parcel has no plain boolean write here, so the flag goes out as a byte, 1 or 0, which
        // CREATOR turns back into a boolean.
        out.writeByte((byte) (mIsDaytime ? 1 : 0));
        out.writeFloat(mWindSpeed);
        out.writeInt(mChanceOfPrecipitation);
        out.writeFloat(mPrecipSummary3Hrs);
        out.writeLong(mSunrise);
        out.writeLong(mSunset);
        out.writeInt(mHumidity);
        out.writeInt(mUvIndex);
        out.writeString(mUvIndexText);
    }
}
