/*
 * Drives RequestPermissionsActivity through a denied location permission under Robolectric. The
 * deny helper builds the activity, checks that its lifecycle asked for ACCESS_FINE_LOCATION, then
 * feeds back a denial and drains the main looper so the activity's reaction runs. The single test
 * covers both outcomes of a denial: without the rationale flag, a dialog leads to the app's
 * settings; once the flag is set, the activity finishes with RESULT_CANCELED.
 */
package com.velnenor.xperiaweather.provider.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

    /**
     * Used both as the expected requested permission and as the permissions array of the simulated
     * result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // What a device gives: the app's own uid named.
        shadowOf(mApp.getPackageManager()).setNameForUid(Process.myUid(), mApp.getPackageName());
        // The app already has location access; only the permission is missing.
        WeatherProviderUtils.requestAccess(mApp, mApp.getPackageName());
    }

    /** The permission screen as the search screen opens it for My Location. */
    private RequestPermissionsActivity deny() {
        RequestPermissionsActivity activity = Robolectric.buildActivity(
                RequestPermissionsActivity.class,
                new Intent(mApp, RequestPermissionsActivity.class)).setup().get();
        // setup() has already run the activity's lifecycle, so its permission request must have
        // been made by this point.
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission()
                .requestedPermissions[0]);
        // The denial is delivered by hand, as the system would deliver it. Idling the main looper
        // lets any work the activity posts run before the helper returns.
        activity.onRequestPermissionsResult(2, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aDeniedPermissionEndsWithoutLocation() {
        // Denied for good: a dialog offers the app's settings; leaving it ends the request.
        RequestPermissionsActivity activity = deny();
        // The rationale flag is not set yet, so a dialog is expected, and its title is the
        // resource formatted with the app name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.dialog_enable_permission_title,
                mApp.getString(R.string.app_name)), shadowOf(dialog).getTitle().toString());
        // The positive button must start the application details settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Denied once, with the question still allowed next time: it just ends.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        // A fresh activity is built after the flag is set. Nothing else is clicked, and it must
        // finish on its own with RESULT_CANCELED.
        activity = deny();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
