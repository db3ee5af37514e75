/*
 * Shows one spinner progress dialog fragment under a fixed tag, through static show and hide
 * helpers that do nothing when given a null FragmentManager. show first dismisses any instance
 * already attached, so at most one stays up. hide dismisses with state loss allowed, so it works
 * after state is saved. The text comes from the "Message" argument, so callers of show pass a
 * bundle holding it.
 */
package com.velnenor.xperiaweather.locations;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;

import com.velnenor.xperiaweather.R;

public class SearchLocationsProgressDialog extends DialogFragment {

    private static final String TAG = "SearchLocationsProgressDialog";

    /**
     * A plain instance; arguments are set by show.
     */
    public static SearchLocationsProgressDialog newInstance() {
        return new SearchLocationsProgressDialog();
    }

    public static void show(FragmentManager fragmentManager, Bundle bundle) {
        if (fragmentManager == null) {
            return;
        }

        hide(fragmentManager);

        DialogFragment fragment = newInstance();
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, TAG);
    }

    public static void hide(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        // The fixed tag finds the dialog that show attached.
        DialogFragment fragment = (DialogFragment) fragmentManager
                .findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are read without a null check, so the fragment must be created through show
        // with a bundle.
        String message = args.getString("Message");
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        ProgressDialog progressDialog = new ProgressDialog(contextThemeWrapper);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }
}
