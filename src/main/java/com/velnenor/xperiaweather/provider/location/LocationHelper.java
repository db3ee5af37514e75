/*
 * Keeps location tracking for the weather provider in step with permissions and access rules, and
 * answers which callers may read location data. Public entry points that change or report access
 * end by calling startIfAllowedOrStop, which either registers fused location updates delivered as
 * broadcasts to LocationReceiver, or stops them and clears the current-location flag on city row
 * "0". Starting takes two passes: the first only connects the Google API client, then onConnected
 * builds the request and calls startIfAllowedOrStop again, which registers. Per-package access is
 * stored as one boolean per package name in the shared preferences file AccessActivity names.
 */
package com.velnenor.xperiaweather.provider.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import java.util.ArrayList;

public class LocationHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Holds the first Context passed to getInstance for the life of the process; contexts passed
     * later are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static LocationHelper INSTANCE;

    private Context mContext;
    /**
     * Own package name, used by isOwner and to check whether the provider app itself has been
     * granted access.
     */
    private String mProviderPackage;
    /**
     * Created on the first start and reused after that; while it is null, unregistering skips the
     * removal call.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until the first onConnected, which keeps startIfAllowedOrStop on the connect path
     * until then.
     */
    private LocationRequest mLocationRequest;

    /**
     * Synchronized so two threads cannot create separate instances, each with its own API client.
     */
    public synchronized static LocationHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocationHelper(context);
        }
        return INSTANCE;
    }

    private LocationHelper(Context context) {
        mContext = context;
        mProviderPackage = mContext.getPackageName();
    }

    /*package*/ void startIfAllowedOrStop() {
        // Needs our own fine-location permission, an enabled location provider and access granted
        // to this app's own package; if any fails, the stop path runs instead.
        if (checkOurPermissions() && checkLocationTurnedOn() &&
                AccessActivity.isAllowedForPackage(mContext, mProviderPackage)) {
            try {
                // Registers only once the client is connected and the request exists; otherwise it
                // connects, and onConnected re-enters here. Registering again with the same
                // PendingIntent replaces the earlier request rather than adding a second one.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected() &&
                        mLocationRequest != null) {
                    Log.i(TAG, "Location updates STARTED");
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient, mLocationRequest, getPendingIntent());
                } else {
                    buildGoogleApiClient();
                }
            } catch (SecurityException e) {
                // The permission can be revoked between the check and the call, which makes
                // requestLocationUpdates throw; the exception is only logged.
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            removeDataAndUpdatesIfNotRequired();
        }
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are wanted every 5 s and accepted as often as every 2.5 s, and may be batched
        // for up to 10 s, so about two fixes per delivery; a fix is sent only after moving at
        // least 2000 metres.
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setFastestInterval(2500L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setMaxWaitTime(10000L);
        mLocationRequest.setSmallestDisplacement(2000);

        // Runs from onConnected with the client connected and the request now set, so this call
        // reaches the registration branch.
        startIfAllowedOrStop();
    }

    private void buildGoogleApiClient() {
        // Builds the client only once; later calls just reconnect it if it is not connected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
        createLocationRequest();
    }

    private PendingIntent getPendingIntent() {
        // Same component, action, request code 0 and flag every time, so removeLocationUpdates is
        // given a PendingIntent matching the one passed to requestLocationUpdates.
        Intent intent = new Intent(mContext, LocationReceiver.class);
        intent.setAction("com.velnenor.xperiaweather.provider.ACTION_LOCATION_UPDATED");
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnectionSuspended(int suspendReason) {
        Log.w(TAG, "Connection suspended: Error code: " + suspendReason);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "Exception while connecting to Google Play services: " + result.getErrorMessage());
    }

    /*package*/ boolean checkOurPermissions() {
        // Uses this process's own pid and uid, so it answers for the provider app, not for whoever
        // is calling.
        return mContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkCallerHasPermission() {
        // checkCallingPermission looks at the Binder caller and reports denied when no IPC is
        // being handled.
        return mContext.checkCallingPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * We need the caller package, so we can be sure that every application will have
     * different tracking settings.
     *
     * @return String with the package name
     */
    /*package*/  String getCallerPackage() {
        // Outside an incoming IPC the calling uid is our own, which is why isOwner is true for
        // calls made inside this app.
        return mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    private void removeDataAndUpdatesIfNotRequired() {
        // Re-evaluates the start conditions: if they hold, row "0" is only rewritten; otherwise
        // its current-location flag is cleared and updates are removed.
        if (AccessActivity.isAllowedForPackage(mContext, mProviderPackage) &&
                checkOurPermissions() && checkLocationTurnedOn()) {
            updateCurrentToNotify();
        } else {
            removeCurrentFlag();
            unregisterFusedLocationUpdates();
        }
    }

    private void unregisterFusedLocationUpdates() {
        Log.i(TAG, "Location updates STOPPED");
        if (mGoogleApiClient != null) {
            try {
                // Any exception here, for example from a client that is not connected, is logged
                // instead of reaching the caller.
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, getPendingIntent());
            } catch (Exception e) {
                Log.w(TAG, "removeLocationUpdates: ", e);
            }
        }
    }

    private void removeCurrentFlag() {
        try (Cursor cursor = WeatherProviderUtils.getCityDataForId(mContext,
                "0", null)) {
            // Changes nothing when row "0" is missing, whether the cursor is null or empty;
            // try-with-resources closes the cursor and accepts a null one.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("City_IsCurrentLocation", false);
                WeatherProviderUtils.updateCityWithId(mContext,
                        "0", values);
            }
        }
    }

    private void updateCurrentToNotify() {
        try (Cursor cursor = WeatherProviderUtils.getCityDataForId(mContext,
                "0", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // Copies every column of row "0" and writes the same values back, so the stored
                // data of the row stays as it was.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                WeatherProviderUtils.updateCityWithId(mContext,
                        "0", values);
            }
        }
    }

    /**
     * This is the main method to require data from this provider.
     * @return true if every condition is correct, otherwise false
     */
    public boolean canReadData() {
        // Short-circuits in order, so later checks, including the LocationManager query, run only
        // when earlier ones pass.
        return checkOurPermissions() &&
                checkCallerHasPermission() &&
                checkCallerHasAccess() &&
                checkLocationTurnedOn();
    }

    /**
     * subscriptionPackage could be missing value, so we pick the calling package, otherwise
     * we use provided package
     * @param subscriptionPackage Package name that wants to use this provider
     * @return true if the package is allowed to use this provider, otherwise false
     */
    public boolean isAccessAllowedForPackage(Context context, String subscriptionPackage) {
        return AccessActivity.isAllowedForPackage(context,
                fillPackageNameWithCallerPackageIfMissing(subscriptionPackage));
    }

    @SuppressLint("ApplySharedPref")
    public Bundle getReasonsBundle() {
        Bundle bundle = new Bundle();
        ArrayList<String> reasonList = new ArrayList<>();

        // Unlike canReadData, every check runs; e.g. a caller lacking the permission while
        // location is off yields ["caller_permission_error", "location_turned_off"] and a tracking
        // state of false.
        if (!checkCallerHasPermission()) {
            reasonList.add("caller_permission_error");
        }

        if (!checkCallerHasAccess()) {
            reasonList.add("caller_access_denied");
        }

        if (!checkOurPermissions()) {
            reasonList.add("provider_permissions_error");
        }

        if (!isAccessAllowedForPackage(mContext, mProviderPackage)) {
            reasonList.add("provider_access_denied");
        }

        if (!checkLocationTurnedOn()) {
            reasonList.add("location_turned_off");
        }

        bundle.putBoolean("location_tracking_state", reasonList.isEmpty());
        bundle.putStringArrayList("location_denied_reason", reasonList);

        // Asking for the reasons also refreshes tracking, starting or stopping updates to match
        // the state just reported.
        startIfAllowedOrStop();

        return bundle;
    }

    private boolean checkCallerHasAccess() {
        return AccessActivity.isAllowedForPackage(mContext, getCallerPackage());
    }

    private boolean checkLocationTurnedOn() {
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either GPS or network location being enabled counts as location turned on.
        return gpsEnabled || networkEnabled;
    }

    /**
     * Remove the package from tracking, we can remove itself without permissions
     * only the owner of the provider could remove other packages
     *
     * @param subscriptionPackage Package name for request
     * @return true if the access was removed, otherwise false
     */
    @SuppressLint("ApplySharedPref")
    public boolean removeAccessForPackage(String subscriptionPackage) {
        boolean removed = false;
        subscriptionPackage = fillPackageNameWithCallerPackageIfMissing(subscriptionPackage);
        // The owner may revoke any package and others only their own; any other request writes
        // nothing and returns false, though tracking is still refreshed.
        if (isOwner() || getCallerPackage().equals(subscriptionPackage)) {
            // commit stores the entry before startIfAllowedOrStop re-reads access, so revoking
            // this app's own package stops updates in this same call.
            getSharedPrefs().putBoolean(subscriptionPackage, false).commit();
            removed = true;
        }
        startIfAllowedOrStop();
        return removed;
    }

    public boolean requestAccess(String subscriptionPackage, Bundle... accessInfoBundle) {
        //only owner of this provider can add other packages
        if (isOwner() && subscriptionPackage != null) {
            getSharedPrefs().putBoolean(subscriptionPackage, true).commit();
        }
        // Runs before a null package is resolved; a grant just written for the provider's own
        // package starts tracking here.
        startIfAllowedOrStop();
        subscriptionPackage = fillPackageNameWithCallerPackageIfMissing(subscriptionPackage);
        // The result reflects access at this moment, so it is false while AccessActivity is still
        // asking the user.
        if (AccessActivity.isAllowedForPackage(mContext, subscriptionPackage)) {
            return true;
        } else {
            // A request carrying "called_from_settings" in its first bundle is refused without
            // showing AccessActivity.
            if (accessInfoBundle != null && accessInfoBundle.length > 0
                    && accessInfoBundle[0].containsKey("called_from_settings")
                    ) {
                return false;
            }
            AccessActivity.start(mContext, subscriptionPackage, accessInfoBundle);
            return false;
        }
    }

    private SharedPreferences.Editor getSharedPrefs() {
        // Each call returns a fresh editor on the access file; keys are package names and values
        // say whether access is granted.
        return mContext.getSharedPreferences(
            AccessActivity.ACCESS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    private String fillPackageNameWithCallerPackageIfMissing(String caller) {
        if (caller == null) {
            caller = getCallerPackage();
        }
        return caller;
    }

    /**
     * Indicates whether caller is owner of this service.
     *
     * @return true when it is owner, otherwise false
     */
    public boolean isOwner() {
        // True for calls from this app's own package, including local calls that do not come over
        // Binder.
        return getCallerPackage().equals(mProviderPackage);
    }

}
