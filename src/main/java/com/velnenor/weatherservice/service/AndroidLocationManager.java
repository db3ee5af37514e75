/*
 * Implements WeatherLocationManager on the platform LocationManager. The last known fix comes from
 * the network provider, and GPS is used instead when the network fix is missing or older than
 * minTime. Single-update requests pass straight through; an IllegalArgumentException is shown as a
 * short toast and logged rather than thrown.
 */
package com.velnenor.weatherservice.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class AndroidLocationManager implements WeatherLocationManager {
    private static final String TAG = AndroidLocationManager.class.getSimpleName();

    private final Context mContext;
    private final LocationManager mLocationManager;

    public AndroidLocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(long minTime) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        long now = System.currentTimeMillis();

        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Only the network fix is age-checked here. With minTime 180000 and a network fix 200000
        // ms old, the GPS fix is returned even if it is older or null, so the caller must check
        // its age.
        if (location == null || now - location.getTime() > minTime) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        return location;
    }

    @Override
    public void removeUpdates(AbstractLocationHandler.ProviderListener listener){
        mLocationManager.removeUpdates(listener);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(String provider, AbstractLocationHandler.ProviderListener listener, Looper looper) {
        try {
            mLocationManager.requestSingleUpdate(provider, listener, looper);
        } catch (IllegalArgumentException e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            Log.w(TAG, e);
        }
    }
}
