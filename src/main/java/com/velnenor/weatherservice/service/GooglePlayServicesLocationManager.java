package com.velnenor.weatherservice.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Location source built on Play Services' fused location provider; ForecastHandler uses it when
 * Play Services are available. The API client connects in the background, so until it has
 * connected no last location is known and a requested update waits and is sent on connection.
 */
public class GooglePlayServicesLocationManager implements WeatherLocationManager,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GooglePlayServicesLocationManager.class.getSimpleName();

    private final GoogleApiClient mGoogleApiClient;

    /**
     * The single update asked for before the client connected, sent from onConnected.
     */
    private LocationRequest mPendingRequest;
    private AbstractLocationHandler.ProviderListener mPendingListener;
    private Looper mPendingLooper;

    public GooglePlayServicesLocationManager(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    private void connectIfNeeded() {
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * The fused provider already gives the best recent fix, so minTime is not needed to choose a
     * provider; the caller checks the age of the fix. Null while not connected.
     */
    @Override
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(long minTime) {
        if (!mGoogleApiClient.isConnected()) {
            connectIfNeeded();
            return null;
        }
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Removes the listener's updates and disconnects; a later request connects again.
     */
    @Override
    public void removeUpdates(AbstractLocationHandler.ProviderListener listener) {
        if (mPendingListener == listener) {
            mPendingRequest = null;
            mPendingListener = null;
            mPendingLooper = null;
        }
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listener);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * One update, with high accuracy for the GPS provider and balanced power otherwise. A null
     * looper means the calling thread's looper, as for LocationManager.
     */
    @Override
    public void requestSingleUpdate(String provider, AbstractLocationHandler.ProviderListener listener, Looper looper) {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationManager.GPS_PROVIDER.equals(provider)
                        ? LocationRequest.PRIORITY_HIGH_ACCURACY
                        : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setNumUpdates(1);
        Looper callbackLooper = looper != null ? looper : Looper.myLooper();

        if (mGoogleApiClient.isConnected()) {
            requestUpdates(request, listener, callbackLooper);
        } else {
            mPendingRequest = request;
            mPendingListener = listener;
            mPendingLooper = callbackLooper;
            connectIfNeeded();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates(LocationRequest request,
            AbstractLocationHandler.ProviderListener listener, Looper looper) {
        // A SecurityException (permission revoked meanwhile) is logged, not propagated. No update
        // will then arrive, and the caller keeps waiting.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request,
                    listener, looper);
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mPendingRequest != null) {
            requestUpdates(mPendingRequest, mPendingListener, mPendingLooper);
            mPendingRequest = null;
            mPendingListener = null;
            mPendingLooper = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "Connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "Connection failed: " + result.getErrorMessage());
    }
}
