/*
 * Shows a titled list of location strings taken from the fragment's arguments under "TITLE" and
 * "LOCATIONS". When the user taps an entry, the tapped index goes to the host activity, but only
 * if that activity implements the selection callback. newInstance sets no arguments, so callers
 * have to supply both keys before the dialog is created.
 */
package com.velnenor.xperiaweather.locations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Manages showing the search locations result list to a user
 */
public class SearchLocationsResultListDialog extends DialogFragment {

    /**
     * Returns null when the fragment is detached or the activity lacks the callback interface;
     * taps are then silently ignored.
     */
    private SearchLocationsResultListCallback getResultListCallback() {
        if (getActivity() != null && getActivity() instanceof SearchLocationsResultListCallback) {
            return (SearchLocationsResultListCallback) getActivity();
        }
        return null;
    }

    /**
     * Returns an instance of the dialog fragment.
     * @return the instance
     */
    public static SearchLocationsResultListDialog newInstance() {
        return new SearchLocationsResultListDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain the fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("TITLE");
        String[] locations = getArguments().getStringArray("LOCATIONS");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setItems(locations, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The item index is zero-based into the locations array: tapping the third entry
                // passes 2.
                if (getResultListCallback() != null) {
                    getResultListCallback().finishWithItemAsResult(item);
                }
            }
        });

        return builder.create();
    }

}
