/*
 * Exists only to host the consent dialog. It shows a ConfirmationDialog on creation and finishes
 * with a result once the user picks a button. Accepting stores consent through ApplicationSettings
 * before finishing. Denying finishes without writing anything, so any earlier stored value is left
 * as it was.
 */
package com.velnenor.xperiaweather.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.ConfirmationDialog;

/**
 * Activity that shows a mandatory dialog regarding CTA use data consent. It will return {@link
 * android.app.Activity#RESULT_OK} if the user accepts or
 * {@link android.app.Activity#RESULT_CANCELED} if rejects.
 */
public class CtaDataConsentActivity extends AppCompatActivity
        implements ConfirmationDialog.ConfirmationDialogListener {

    /**
     * Created lazily on the first accept, so a denial never builds it.
     */
    private ApplicationSettings mApplicationSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showConsentDialog();
        }
    }

    @Override
    public void onDialogConfirmed(int clickAction) {
        getApplicationSettings().setCtaDataAllowed(true);
        doFinish(true);
    }

    @Override
    public void onDialogDenied(int clickAction) {
        doFinish(false);
    }

    private void showConsentDialog() {
        // Title, description and the allow and deny labels come from string resources. The
        // trailing 1 is passed as is, and both callbacks here ignore their clickAction argument.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                getString(R.string.cta_setting_data_option_title),
                getString(R.string.cta_dialog_description),
                getString(R.string.dialog_button_allow),
                getString(R.string.dialog_button_deny),
                1);
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private void doFinish(boolean isAccepted) {
        int resultCode = isAccepted ? RESULT_OK : RESULT_CANCELED;
        // No data Intent is attached, so callers can rely only on the result code.
        setResult(resultCode, null);
        finish();
    }

    private ApplicationSettings getApplicationSettings() {
        if(mApplicationSettings == null) {
            mApplicationSettings = new WeatherApplicationSettings(this);
        }
        return mApplicationSettings;
    }
}
