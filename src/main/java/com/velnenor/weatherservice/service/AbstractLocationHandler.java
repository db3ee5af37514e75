/*
 * Obtains a device location for one client and decides whether that location justifies a weather
 * refresh. getNewLocation returns a cached fix no older than WEATHER_LOCATION_MIN_PERIOD;
 * otherwise it sets the waiting flag, asks the WeatherLocationManager for a single network or GPS
 * update, and returns null. The update later reaches the inner ProviderListener, which forwards it
 * to the supplied listener and then clears the flag. Subclasses choose the time and distance
 * thresholds by calling the protected isWeatherUpdateNeeded.
 */
package com.velnenor.weatherservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;
import com.velnenor.weatherservice.utils.ServiceUtils;

import java.util.concurrent.TimeUnit;

abstract class AbstractLocationHandler {

    private static final String TAG = AbstractLocationHandler.class.getSimpleName();

    /**
     * Three minutes, which is 180000 ms. It is both the maximum age of an accepted cached fix and
     * the period LocationHandler passes to isWeatherUpdateNeeded.
     */
    public static final long WEATHER_LOCATION_MIN_PERIOD = TimeUnit.MINUTES.toMillis(3);

    protected final Context mContext;

    protected final String mClientId;

    private final WeatherLocationManager mWeatherLocationManager;

    private final LocationListener mListener;

    private final ProviderListener mProviderListener;

    /**
     * True from a getNewLocation call that found no fresh fix until an update is delivered or
     * setNotWaitingForLocation is called. ForecastHandler reads it to pick its setup state.
     */
    private boolean mIsWaitingForLocation;

    public AbstractLocationHandler(Context context, String clientId, WeatherLocationManager weatherLocationManager, LocationListener listener) {
        mWeatherLocationManager = weatherLocationManager;
        mContext = context;
        mClientId = clientId;
        mListener = listener;
        mProviderListener = new ProviderListener();
    }

    /**
     * The network provider is preferred over GPS. If neither provider is enabled no request is
     * made, so the waiting flag stays true until something clears it.
     */
    private void requestLocationUpdate() {
        LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mWeatherLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mProviderListener, null);
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mWeatherLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mProviderListener, null);
        }
    }

    public Location getNewLocation() {
        Location location = mWeatherLocationManager.getLastKnownLocation(WEATHER_LOCATION_MIN_PERIOD);
        // The age is checked again here because getLastKnownLocation can return a stale GPS fix.
        // For example, a fix taken 200000 ms ago exceeds 180000 ms and leads to a new request.
        if (location != null && System.currentTimeMillis() - location.getTime() <=  WEATHER_LOCATION_MIN_PERIOD) {
            mIsWaitingForLocation = false;
            return location;
        }

        mIsWaitingForLocation = true;
        requestLocationUpdate();
        return null;
    }

    public boolean isWaitingForLocation() {
        return mIsWaitingForLocation;
    }

    public abstract boolean isWeatherUpdateNeeded(Location location);

    /**
     * The time test passes when no stored time exists, the stored time is in the future, or
     * locationMinPeriod has passed, with 500 ms of slack. For example, with a stored time of
     * 100000 and a period of 180000, it passes once now reaches 279500; a stored point 2500 m away
     * then returns true and one 1500 m away returns false. Within the period the method returns
     * false whatever the distance. A stored coordinate that is not numeric makes Double.valueOf
     * throw NumberFormatException.
     */
    protected boolean isWeatherUpdateNeeded(Location location, long locationMinPeriod, float locationMinDistance) {
        SharedPreferences prefs = ServiceUtils.getForecastSharedPreference(mContext, mClientId);
        long updateLocationTime = prefs.getLong("updateLocationTime", 0);

        boolean isChanged = false;
        if (updateLocationTime <= 0
                || updateLocationTime > System.currentTimeMillis()
                || System.currentTimeMillis() + 500 >= updateLocationTime + locationMinPeriod) {

            isChanged = false;

            float[] results = new float[1];
            String latText = prefs.getString("latitude", "");
            String lonText = prefs.getString("longitude", "");

            if (!latText.equals("") && !lonText.equals("")) {

                double lat = Double.valueOf(latText);
                double lon = Double.valueOf(lonText);

                float distance = 0;
                // distanceBetween writes the distance in metres into results[0].
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lon, results);
                /**
                 * Expecting a large change in location from last time because
                 * that means that the user has moved, not only a position drift.
                 */
                distance = results[0];
                if (distance > locationMinDistance) {
                    isChanged = true;
                }
            } else {
                // When no position is stored, any location counts as changed once the time test
                // has passed.
                isChanged = true;
            }
        }
        return isChanged;
    }

    public void setNotWaitingForLocation() {
        mIsWaitingForLocation = false;
    }

    /**
     * Cancels a pending single update; the waiting flag is left unchanged.
     */
    public void stop() {
        mWeatherLocationManager.removeUpdates(mProviderListener);
    }

    /**
     * The provider listener
     */
    public class ProviderListener implements LocationListener, android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The listener runs before the flag is cleared, so isWaitingForLocation is still true
            // inside ForecastHandler.onLocationChanged.
            mListener.onLocationChanged(location);
            mIsWaitingForLocation = false;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }
}
