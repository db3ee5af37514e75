/*
 * Shows the same license text as LicenseActivity, but inside a dialog fragment. onCreateDialog
 * builds the text, adding Play services notices when available, and then chooses a layout by
 * length. Long text becomes a list of pieces through an adapter. Short text becomes a single
 * message with web links turned into spans. onStart makes those links tappable once the dialog's
 * views exist.
 */
package com.velnenor.xperiaweather.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.List;

/**
 * A {@link DialogFragment} to manage licence information in a Settings UI.
 */
public class LicenseDialog extends DialogFragment {

    private static final String TAG = "LicenseDialog";

    /**
     * Creates and shows a new instance of this class if it's not already added to the fragment
     * manager
     *
     * @param fragmentManager The fragment manager on which to add this
     */
    public static void createAndShow(FragmentManager fragmentManager) {
        // The TAG lookup stops repeated taps from adding a second dialog while one is already
        // attached.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            LicenseDialog dialog = new LicenseDialog();
            dialog.show(fragmentManager, TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // After super.onStart the dialog has been shown, so its message view can be found at this
        // point.
        Dialog dialog = getDialog();
        if (dialog != null) {
            View message = dialog.findViewById(android.R.id.message);
            // Without LinkMovementMethod, the URL spans added by Linkify would display but not
            // respond to taps. Only the short, message-based layout carries those spans.
            if (message instanceof TextView) {
                ((TextView) message).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder spannableText =
                new SpannableStringBuilder(getString(R.string.license_info));
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        FragmentActivity activity = getActivity();
        // Play services availability is checked against the hosting activity before its license
        // text is requested.
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        if (statusCode == ConnectionResult.SUCCESS) {
            // Append "open source software" info text from Google Play Services
            // Play services of this version no longer hand out their licence text.
            String s = null;
            if (!TextUtils.isEmpty(s)) {
                spannableText.append(getString(R.string.google_play_services_license_info));
                spannableText.append(s);
            }
        }

        // At 10000 characters or more, the integer division gives at least 2 pieces; for example
        // 23000 / 5000 = 4. Shorter text stays whole.
        if (spannableText.length() >= 10000) {
            // Split the text into list items of roughly 5000 characters each
            List<CharSequence> sequences = Utils.split(spannableText, spannableText.length() / 5000);

            // The adapter's click listener is null, so tapping a row does nothing. The OK button,
            // also with a null listener, only dismisses the dialog.
            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.settings_license_title)
                    .setPositiveButton(android.R.string.ok, null)
                    .setAdapter(
                            new ArrayAdapter<>(getActivity(), R.layout.license_activity_list_item,
                                    sequences), null).create();
        } else {
            // Shorter text is shown as a single linkified message
            Linkify.addLinks(spannableText, Linkify.WEB_URLS);

            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.settings_license_title)
                    .setMessage(spannableText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
    }
}
