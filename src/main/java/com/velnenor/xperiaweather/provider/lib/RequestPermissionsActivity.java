/*
 * Walks the user through clearing the reasons weather location is denied, reading them each time
 * from WeatherProviderUtils.getReasonsBundle. Caller access is handled first, then the
 * fine-location runtime permission, then the location service. ConfirmationDialog codes 1 and 4
 * lead to location settings or this app's details settings. The results come back through
 * onActivityResult, onRequestPermissionsResult and onResume, and each step re-reads the reasons to
 * pick the next one. RESULT_OK is set whenever no reasons remain. The dialog field and
 * mAccessRequested are shared by these callbacks to decide when to finish and to avoid asking for
 * access twice.
 */
package com.velnenor.xperiaweather.provider.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Toast;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import java.util.ArrayList;

public class RequestPermissionsActivity extends Activity
                                        implements ConfirmationDialog.ConfirmationDialogListener {

    public static final String TAG = RequestPermissionsActivity.class.getName();

    /**
     * Non-null only after a settings dialog has been shown; onPause and onResume use it to decide
     * whether to close.
     */
    ConfirmationDialog dialog;

    /**
     * Set once requestAccess has run or after recreation; it stops request, smartFinish and
     * onDestroy from asking for access again.
     */
    private boolean mAccessRequested = false;
    /**
     * Lets onResume re-check the reasons only when returning from another screen, not on the first
     * resume.
     */
    private boolean mIsPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch starts the flow; a restored instance just closes, marked as already
        // requested so onDestroy does not ask again.
        if (savedInstanceState == null) {
            request();
        } else {
            mAccessRequested = true;
            finish();
        }
    }

    private void request() {

        Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
        ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

        // The branch order sets priority. For example, a list holding caller_permission_error and
        // location_turned_off requests the permission first, and location is handled afterwards in
        // onRequestPermissionsResult.
        if (extrasList != null && extrasList.size() > 0){

            if (extrasList.contains("caller_access_denied") && !mAccessRequested) {
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("called_from_settings")) {
                    finish();
                }
                requestAccess();
            } else if (extrasList.contains("caller_permission_error")) {
                requestPermissions();
            } else if (extrasList.contains("location_turned_off")) {
                enableLocation();
            } else {
                finish();
            }

        } else {
            // No remaining reasons means location is already usable.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void requestAccess() {
        WeatherProviderUtils.requestAccess(this, null, getIntent().getExtras());
        mAccessRequested = true;
    }

    private void enableLocation() {
        // Code 1 makes onDialogConfirmed open location settings with request code 3;
        // non-cancelable, so only the buttons close it.
        dialog = ConfirmationDialog.newInstance(
                getString(R.string.dialog_enable_location_service_title),
                getString(R.string.dialog_enable_location_service_message),
                getString(R.string.settings),
                getString(android.R.string.cancel), 1);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private void requestPermissions() {
        // Runtime permissions exist only from M; below it nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShowRationale = shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // Both branches request the same permission; onRequestPermissionsResult ignores the
            // request code, so 1 and 2 are handled alike.
            if (shouldShowRationale) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                // No explanation needed, we can request the permission directly.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            }
        }
    }

    private void showPermissionDeniedDialog() {
        String appName = getString(R.string.app_name);
        // Code 4 makes onDialogConfirmed open this app's details settings so the user can grant
        // the permission there.
        dialog = ConfirmationDialog.newInstance(
                getString(R.string.dialog_enable_permission_title, appName),
                buildPermissionDeniedMessage(appName),
                getString(R.string.settings),
                getString(android.R.string.cancel), 4);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private Spannable buildPermissionDeniedMessage(String appName) {
        String permissionGroupLabel = getPermissionGroupLabel();
        String permissionDescription = getString(R.string.dialog_location_permission_description);
        String completeDescription = getString(R.string.dialog_enable_permission_message,
                appName, permissionGroupLabel, permissionDescription);

        StyleSpan bsSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        Spannable description = new SpannableStringBuilder(completeDescription);

        // Bolds the first occurrence of the group label inside the formatted message.
        int start = completeDescription.indexOf(permissionGroupLabel);
        description.setSpan(bsSpan, start, start + permissionGroupLabel.length(), 0);

        return description;
    }

    private String getPermissionGroupLabel() {
        final PackageManager packageManager = getPackageManager();

        // Falls back to an empty label when the group is not found, so the message can still be
        // built.
        String permissionGroupLabel = "";
        try {
            PermissionGroupInfo permissionGroup = packageManager.getPermissionGroupInfo(Manifest.permission_group.LOCATION, 0);
            if (permissionGroup != null) {
                permissionGroupLabel = permissionGroup.loadLabel(packageManager).toString();
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Location group label not found");
        }

        return permissionGroupLabel;
    }

    @Override
    public void onDialogConfirmed(int requestCode) {
        // Only code 4 goes to app details; any other code, here 1, opens location source settings
        // with code 3.
        if  (requestCode == 4) {
            Intent appSettingsIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(appSettingsIntent,
                    4);
        } else {
            Intent locationOptionsIntent =
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locationOptionsIntent,
                    3);
        }
    }

    @Override
    public void onDialogDenied(int requestCode) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Regardless of request code, an OK result asks for access again if
        // WeatherProviderUtils.readAccessState reports true, and closes otherwise.
        if (resultCode == RESULT_OK) {
            if (WeatherProviderUtils.readAccessState(this, null)) {
                requestAccess();
            } else {
                finish();
            }
        } else {
            // On any other result, the reasons are re-read and OK is reported only if none remain.
            Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
            ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

            if (extrasList == null || extrasList.size() == 0) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Once granted, a location-off reason still leads to the settings dialog; otherwise
        // smartFinish settles the result. An empty grantResults array, as when the request is
        // interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
            ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

            if (extrasList != null
                    && extrasList.size() > 0
                    && extrasList.contains("location_turned_off")) {
                enableLocation();
            } else {
                smartFinish();
            }
        } else if (grantResults.length != 0) {
            // Denied with no rationale to show means the system will not prompt again, so the user
            // is sent to app settings instead.
            if (permissionsDeniedForever()) {
                showPermissionDeniedDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * After a denial, a false rationale flag means the user chose not to be asked again.
     */
    private boolean permissionsDeniedForever() {
        return !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPaused) {
            mIsPaused = false;
            Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
            ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

            // Returning from settings with every reason cleared reports success.
            if (extrasList == null || extrasList.isEmpty()) {
                setResult(RESULT_OK);
            }

            // With no dialog on screen there is nothing left to wait for.
            if (dialog == null) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        // Closes when leaving while a dialog exists and the launch intent carried extras.
        if (dialog != null && getIntent().getExtras() != null) {
            finish();
        }
    }

    private void smartFinish() {
        // mAccessRequested does not change in this block, so exactly one of the two ifs runs:
        // either settle the result and close, or ask for access first.
        if (mAccessRequested) {
            Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
            ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

            if (extrasList != null && extrasList.size() > 0) {
                setResult(RESULT_CANCELED);
                if (extrasList.contains("caller_permission_error")) {
                    // The permission message takes precedence when both reasons remain.
                    Toast.makeText(this, R.string.must_allow_permission, Toast.LENGTH_SHORT).show();
                } else if (extrasList.contains("caller_access_denied")) {
                    Toast.makeText(this, R.string.must_allow_access, Toast.LENGTH_SHORT).show();
                }
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

        if (!mAccessRequested) {
            requestAccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the way out, access is still requested if caller access is the only kind of denial
        // left and it was never asked for.
        Bundle bundle = WeatherProviderUtils.getReasonsBundle(this);
        ArrayList<String> extrasList = bundle.getStringArrayList("location_denied_reason");

        if (extrasList == null || extrasList.isEmpty()) {
            setResult(RESULT_OK);
        } else {
            if (extrasList.contains("caller_access_denied")
                    && !extrasList.contains("caller_permission_error")
                    && !mAccessRequested) {
                requestAccess();
            }
        }
    }
}
