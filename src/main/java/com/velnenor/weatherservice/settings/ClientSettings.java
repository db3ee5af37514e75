/*
 * Holds one client's saved weather location and setup state, read from and written to the
 * preference file that ServiceUtils returns for the client id. Data starts unloaded: until
 * initSync or updateSync fills mData, getters return null, 0 or false and setters change nothing.
 * Setters set mDirty only on a real change, and save writes to preferences only while dirty. The
 * class is also Parcelable, writing the client id and then the nested SettingsData, which may be
 * null, so settings can travel inside intents such as the service's settings extra.
 */
package com.velnenor.weatherservice.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.weatherservice.utils.ServiceUtils;

/**
 * Class for storing settings between sessions.
 *
 */
public class ClientSettings implements Parcelable {

    private final String mClientId;

    /**
     * Null until loaded from preferences or read from a parcel, and every accessor checks for
     * that.
     */
    private SettingsData mData;

    /**
     * Set only by a setter that succeeded, and every setter requires mData, so save never sees a
     * dirty flag with null data.
     */
    private boolean mDirty;

    /**
     * Creates settings with no data loaded, so initSync must run before values can be read or
     * changed.
     */
    public ClientSettings(String clientId) {
        mClientId = clientId;
    }

    /**
     * Builds a fresh snapshot in which missing keys give null strings, setup state 0 and false
     * flags.
     */
    private static SettingsData load(SharedPreferences pref) {
        SettingsData data = new SettingsData();
        data.mCityId = pref.getString("cityId", null);
        data.mLongitude = pref.getString("longitude", null);
        data.mLatitude = pref.getString("latitude", null);
        data.mSetupState = pref.getInt("setupState", 0);
        data.mShowRealFeel = pref.getBoolean("showRealFeel", false);
        data.mUseMyLocation = pref.getBoolean("useMyLocation", false);

        // Stored as "name / region"
        String city = pref.getString("city", null);
        // Splits the city text written by save. For "Paris / France" the slash is at index 6, so
        // the name is characters 0 to 4, "Paris", because index - 1 drops the space, and the
        // region is "France". For "Paris / " the region comes out as an empty string. Text with no
        // slash, or with a slash first, is kept whole as the name with no region. Text of length 0
        // or 1 leaves both null.
        if (city != null && city.length() > 1) {
            int index = city.indexOf('/');
            if (index > 0) {
                data.mCityName = city.substring(0, index - 1).trim();
                if (index + 1 < city.length()) {
                    data.mCityRegion = city.substring(index + 1).trim();
                }
            } else {
                data.mCityName = city;
                data.mCityRegion = null;
            }
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCityId() {
        return (mData != null) ? mData.mCityId : null;
    }

    public String getCityName() {
        return (mData != null) ? mData.mCityName : null;
    }

    public String getCityRegion() {
        return (mData != null) ? mData.mCityRegion : null;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getLatitude() {
        return (mData != null) ? mData.mLatitude : null;
    }

    public String getLongitude() {
        return (mData != null) ? mData.mLongitude : null;
    }

    public int getSetupState() {
        return (mData != null) ? mData.mSetupState : 0;
    }

    public void initSync(Context context) {
        SharedPreferences pref = ServiceUtils.getSettingsSharedPreference(context, mClientId);
        // Replaces any loaded data unconditionally, which discards unsaved changes.
        mData = load(pref);
        mDirty = false;
    }

    public boolean isUseMyLocation() {
        return (mData != null) ? mData.mUseMyLocation : false;
    }

    public void save(Context context) {
        // Writes setup state, city text, city id and useMyLocation, with version 2. Latitude,
        // longitude and showRealFeel are read by load but not written here, so storage keeps
        // whatever values it already has for them.
        if (mDirty) {
            SharedPreferences preferences = ServiceUtils.getSettingsSharedPreference(context, mClientId);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version", 2);
            editor.putInt("setupState", mData.mSetupState);
            // With my-location on, only the name is stored, such as "Paris", and load restores it
            // with a null region because it finds no slash. Otherwise the "name / region" form is
            // used, with empty text for any missing part.
            if (mData.mUseMyLocation) {
                editor.putString("city", mData.mCityName != null ? mData.mCityName : "");
            } else {
                editor.putString("city",
                        ((mData.mCityName != null) ? mData.mCityName : "") + " / "
                                + ((mData.mCityRegion != null) ? mData.mCityRegion : ""));
            }
            editor.putString("cityId", mData.mCityId);
            editor.putBoolean("useMyLocation", mData.mUseMyLocation);
            editor.apply();
            mDirty = false;
        }
    }

    public boolean setCityId(String cityId) {
        // Returns true only when data is loaded and the new id differs under null-safe comparison.
        // The other setters follow the same rule.
        if (mData != null) {
            if (!SettingsData.equals(cityId, mData.mCityId)) {
                mData.mCityId = cityId;
                mDirty = true;
                return true;
            }
        }
        return false;
    }

    public boolean setCityName(String cityName) {
        if (mData != null) {
            if (!SettingsData.equals(cityName, mData.mCityName)) {
                mData.mCityName = cityName;
                mDirty = true;
                return true;
            }
        }
        return false;
    }

    public boolean setCityRegion(String cityRegion) {
        if (mData != null) {
            if (!SettingsData.equals(cityRegion, mData.mCityRegion)) {
                mData.mCityRegion = cityRegion;
                mDirty = true;
                return true;
            }
        }
        return false;
    }

    public boolean setSetupState(int state) {
        if (mData != null) {
            if (state != mData.mSetupState) {
                mData.mSetupState = state;
                mDirty = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Defines whether to use my location or not.
     *
     * @param useMyLocation
     *            set to true for using my location.
     * @return true if setting was changed, false if not.
     */
    public boolean setUseMyLocation(boolean useMyLocation) {
        if (mData != null) {
            if (useMyLocation != mData.mUseMyLocation) {
                mData.mUseMyLocation = useMyLocation;
                mDirty = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (mData != null) {
            return "WeatherSet[" + mData.mCityName + "]";
        } else {
            return "WeatherSet - no location";
        }
    }

    public void updateSync(Context context) {
        SharedPreferences pref = ServiceUtils.getSettingsSharedPreference(context, mClientId);
        SettingsData data = load(pref);

        // Unlike initSync, replaces data only when storage differs from what is held. Identical
        // data keeps its current dirty flag, and differing storage overwrites unsaved edits.
        if (mData == null || !mData.compare(data)) {
            mData = data;
            mDirty = false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the CREATOR: client id first, then the data object or null.
        dest.writeString(String.valueOf(mClientId));
        dest.writeParcelable(mData, flags);
    }

    /**
     * Snapshot of every stored value, with compare giving field-by-field equality.
     */
    private static class SettingsData implements Parcelable {
        private String mCityId;

        private int mSetupState;

        private String mCityName;

        private String mCityRegion;

        private String mLatitude;

        private String mLongitude;

        private boolean mShowRealFeel;

        private boolean mUseMyLocation;

        SettingsData() {
        }

        public static final Parcelable.Creator<SettingsData> CREATOR =
                new Parcelable.Creator<SettingsData>() {
                    public SettingsData createFromParcel(Parcel in) {
                        SettingsData settingsData = new SettingsData();
                        // Reads in exactly the order writeToParcel writes: setup state, then five
                        // strings, then two flag bytes.
                        settingsData.mSetupState = in.readInt();
                        settingsData.mCityId = in.readString();
                        settingsData.mCityName = in.readString();
                        settingsData.mCityRegion = in.readString();
                        settingsData.mLatitude = in.readString();
                        settingsData.mLongitude = in.readString();
                        settingsData.mShowRealFeel = in.readByte() != 0;
                        settingsData.mUseMyLocation = in.readByte() != 0;
                        return settingsData;
                    }

                    public SettingsData[] newArray(int size) {
                        return new SettingsData[size];
                    }
                };

        /**
         * Null-safe string equality, where two nulls are equal and null never equals a non-null
         * string.
         */
        private static boolean equals(String a, String b) {
            if (a == null) {
                return b == null;
            }
            return a.equals(b);
        }

        /**
         * True only when every field matches, including coordinates and showRealFeel. Null or an
         * object of another type gives false.
         */
        public boolean compare(Object obj) {
            boolean flag = false;
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SettingsData)) {
                return false;
            }
            SettingsData data = (SettingsData) obj;
            if (mSetupState == data.mSetupState && equals(mCityId, data.mCityId) && equals(
                    mCityName, data.mCityName) && equals(mCityRegion, data.mCityRegion)
                    && equals(mLongitude, data.mLongitude)
                    && equals(mLatitude, data.mLatitude) && mShowRealFeel == data.mShowRealFeel
                    && mUseMyLocation == data.mUseMyLocation) {
                flag = true;
            }
            return flag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSetupState);
            dest.writeString(mCityId);
            dest.writeString(mCityName);
            dest.writeString(mCityRegion);
            dest.writeString(mLatitude);
            dest.writeString(mLongitude);
            dest.writeByte((byte) (mShowRealFeel ? 1 : 0));
            dest.writeByte((byte) (mUseMyLocation ? 1 : 0));
        }
    }

    public static final Parcelable.Creator<ClientSettings> CREATOR = new Parcelable.Creator<ClientSettings>() {
        public ClientSettings createFromParcel(Parcel in) {
            ClientSettings settings = new ClientSettings(in.readString());
            // Uses this class's loader to find SettingsData. A null written by writeToParcel comes
            // back as null, which leaves the settings unloaded.
            settings.mData = in.readParcelable(SettingsData.class.getClassLoader());
            return settings;
        }

        public ClientSettings[] newArray(int size) {
            return new ClientSettings[size];
        }
    };
}
