/*
 * Holds a client's identifier and an optional set of per-client settings, and can be passed
 * between components as a Parcelable. Writing puts the id first and the nested SettingsData after
 * it. CREATOR reads them back in the same order, using SettingsData's class loader.
 * getSettingsSharedPreference gives each client its own SharedPreferences file, which the alert
 * receiver opens with a city key as the client id.
 */
package com.velnenor.xperiaweather.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clients own data will be stored here.
 */
public class ClientSettings implements Parcelable {
    /**
     * Fixed at construction; the parcel round-trip restores it through the constructor.
     */
    private final String mClientId;
    /**
     * Assigned only when unparcelled, so an instance built with the constructor has none, and
     * toString reports that as no location.
     */
    private SettingsData mData;

    public ClientSettings(String clientId) {
        mClientId = clientId;
    }

    public static SharedPreferences getSettingsSharedPreference(Context context, String clientId) {
        // The file name is a fixed prefix, a colon and the client id, so each id gets a separate
        // file. MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(
                "com.velnenor.xperiaweather.MainConfigurationActivity:" + clientId,
                Context.MODE_PRIVATE);
    }

    private static class SettingsData implements Parcelable {
        private int mSetupState;
        private String mCityId;
        private String mCityName;
        private String mCityRegion;
        private String mLatitude;
        private String mLongitude;
        private boolean mShowRealFeel;
        private boolean mUseMyLocation;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these writes is the parcel format. createFromParcel must read the same
            // types in the same order, or every later field shifts.
            dest.writeInt(mSetupState);
            dest.writeString(mCityId);
            dest.writeString(mCityName);
            dest.writeString(mCityRegion);
            dest.writeString(mLatitude);
            dest.writeString(mLongitude);
            // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero
            // byte.
            dest.writeByte((byte)(mShowRealFeel ? 1 : 0));
            dest.writeByte((byte)(mUseMyLocation ? 1 : 0));
        }

        public static final Creator<SettingsData> CREATOR = new Creator<SettingsData>() {
            @Override
            public SettingsData createFromParcel(Parcel source) {
                SettingsData ws = new SettingsData();
                ws.mSetupState = source.readInt();
                ws.mCityId = source.readString();
                ws.mCityName = source.readString();
                ws.mCityRegion = source.readString();
                ws.mLatitude = source.readString();
                ws.mLongitude = source.readString();
                ws.mShowRealFeel = source.readByte() != 0;
                ws.mUseMyLocation = source.readByte() != 0;
                return ws;
            }

            @Override
            public SettingsData[] newArray(int size) {
                return new SettingsData[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String.valueOf turns a null id into the text "null", so it comes back as that string
        // rather than null.
        dest.writeString(String.valueOf(mClientId));
        // writeParcelable writes a null marker when mData is null, so readParcelable can hand back
        // null on the other side.
        dest.writeParcelable(mData, flags);
    }

    public static final Creator<ClientSettings> CREATOR = new Creator<ClientSettings>() {
        @Override
        public ClientSettings createFromParcel(Parcel source) {
            ClientSettings ws = new ClientSettings(source.readString());

            // SettingsData's class loader lets the nested class named in the parcel be found.
            ws.mData = source.readParcelable(SettingsData.class.getClassLoader());
            return ws;
        }

        @Override
        public ClientSettings[] newArray(int size) {
            return new ClientSettings[size];
        }
    };

    @Override
    public String toString() {
        if (mData != null) {
            return "WeatherSet[" + mData.mCityName + "]";

        } else {
            return "WeatherSet - no location";
        }
    }
}
