/*
 * Answers ServiceProviderHelper queries from system services: network state from
 * ConnectivityManager, positioning state from LocationManager and ServiceUtils, and the location
 * permission through ServiceUtils. It stores only the application context and reads every state
 * fresh on each call, so results reflect the device at the time of the call.
 */
package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.preference.PreferenceManager;

/**
 * Implementation of the service provider helper.
 *
 */
class ServiceProviderHelperImpl implements ServiceProviderHelper {

    private final Context mApplicationContext;
    private final SharedPreferences mSharedPreferences;

    public ServiceProviderHelperImpl(Context applicationContext) {
        // getApplicationContext is taken again even though the factory already passes one, so
        // callers may hand in any context.
        mApplicationContext = applicationContext.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
    }

    @Override
    public boolean isDataConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mApplicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Only a fully CONNECTED active network counts; CONNECTING, a missing network or airplane
        // mode all give false.
        return (activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public boolean isPositioningServiceEnabled() {
        return ServiceUtils.isPositioningServiceEnabled(mApplicationContext);
    }

    @Override
    public boolean isHighAccuracyPositioningMode() {
        LocationManager locationManager =
                (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);

        // Both the network and the GPS providers must be on; either one alone gives false, unlike
        // isPositioningServiceEnabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean canGetCurrentLocation() {
        // Location is usable only when some provider is on and the fine location permission is
        // granted; the permission is checked second.
        return isPositioningServiceEnabled() && ServiceUtils.hasLocationPermission(mApplicationContext);
    }

}
