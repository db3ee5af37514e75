/*
 * Holds one forecast entry: day and night weather types plus high and low temperatures, all fixed
 * at construction, and a weather text, URL and date that are set afterwards. It moves across
 * processes as a Parcelable, writing the four ints first and then the URL and text.
 */
package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds all "forecast weather conditions" related information.
 */
public class ForecastCondition implements Parcelable {

    public static final Parcelable.Creator<ForecastCondition> CREATOR
            = new Parcelable.Creator<ForecastCondition>() {
        public ForecastCondition createFromParcel(Parcel in) {
            // Only the four ints go through the constructor, in write order. The URL and text that
            // follow in the parcel are applied through setters because the constructor does not
            // take them.
            ForecastCondition condition = new ForecastCondition(
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt());
            condition.setUrl(in.readString());
            condition.setWeatherText(in.readString());
            return condition;
        }

        public ForecastCondition[] newArray(int size) {
            return new ForecastCondition[size];
        }
    };

    private final int mDayWeatherType;
    private final int mNightWeatherType;
    private final int mHighTemperature;
    private final int mLowTemperature;

    private String mWeatherText;
    private String mDate;
    private String mUrl = "";

    /**
     * Parameterized constructor
     */
    public ForecastCondition(int iconIdDay, int iconIdNight, int high, int low) {
        mDayWeatherType = iconIdDay;
        mNightWeatherType = iconIdNight;
        mHighTemperature = high;
        mLowTemperature = low;
    }

    /**
     * Default constructor
     */
    public ForecastCondition() {
        // With no data, all four numbers are Integer.MIN_VALUE, the URL is empty and the text is
        // null.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Copy constructor
     */
    public ForecastCondition(ForecastCondition fc) {
        super();

        // A null source falls back to a default instance, so the copy gets the default values
        // instead of throwing.
        if (fc == null) {
            fc = new ForecastCondition();
        }

        mDayWeatherType = fc.getDayWeatherType();
        mNightWeatherType = fc.getNightWeatherType();
        mHighTemperature = fc.getHighTemperature();
        mLowTemperature = fc.getLowTemperature();
        mUrl = fc.mUrl;
        mWeatherText = fc.mWeatherText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return mDate;
    }

    public int getDayWeatherType() {
        return mDayWeatherType;
    }

    public int getHighTemperature() {
        return mHighTemperature;
    }

    public int getLowTemperature() {
        return mLowTemperature;
    }

    public int getNightWeatherType() {
        return mNightWeatherType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getWeatherText() {
        return mWeatherText;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setWeatherText(String weatherText) {
        mWeatherText = weatherText;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mDayWeatherType);
        out.writeInt(mNightWeatherType);
        out.writeInt(mHighTemperature);
        out.writeInt(mLowTemperature);
        // These two strings must stay after the ints and in this order, since CREATOR reads the
        // URL before the text.
        out.writeString(mUrl);
        out.writeString(mWeatherText);
    }
}
