/*
 * Shows a title, a message and confirm and optional deny buttons, then reports the user's choice,
 * tagged with a caller-chosen request code, to the hosting activity or the target fragment.
 * newInstance stores every value in the fragment arguments, and onCreateDialog and the click
 * handlers read them back, so the dialog can be rebuilt after recreation. Cancelling counts as a
 * denial, and message links become clickable once the dialog starts.
 */
package com.velnenor.xperiaweather.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/**
 * This is a simple confirmation dialog providing a title, a body text
 * and a confirmation button.
 */
public class ConfirmationDialog extends DialogFragment {

    /**
     * The listener is looked up at click time rather than stored, so it follows the current host
     * after a configuration change.
     */
    private final DialogInterface.OnClickListener mPositiveClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfirmationDialogListener listener = getListener();
                    if (null != listener) {
                        listener.onDialogConfirmed(getArguments().getInt("requestCode"));
                    }
                }
            };

    /**
     * Reports a denial with the same request code the confirm path uses, letting one host tell
     * several dialogs apart.
     */
    private final DialogInterface.OnClickListener mNegativeClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfirmationDialogListener listener = getListener();
                    if (null != listener) {
                        listener.onDialogDenied(getArguments().getInt("requestCode"));
                    }
                }
            };

    /**
     * All values go into the arguments Bundle because the framework keeps fragment arguments
     * across recreation, while plain fields would be lost.
     */
    public static ConfirmationDialog newInstance(String title, CharSequence body,
                                                 String ok, String nok, int requestCode) {
        ConfirmationDialog confirmation = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("message", body);
        args.putString("positive", ok);
        args.putString("negative", nok);
        args.putInt("requestCode", requestCode);
        confirmation.setArguments(args);
        return confirmation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getCharSequence("message"))
                .setPositiveButton(args.getString("positive"), mPositiveClickListener);
        // newInstance always stores the negative key, even when nok is null, so for dialogs built
        // that way the negative button is always added.
        if (args.containsKey("negative")) {
            builder.setNegativeButton(args.getString("negative"), mNegativeClickListener);
        }
        Dialog dialog = builder.create();
        // Touches outside do not close the dialog; the back key still cancels it, which reaches
        // onCancel and counts as a denial.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported as onDialogDenied, so the host receives exactly one answer whether
        // the user taps deny or backs out.
        super.onCancel(dialog);
        ConfirmationDialogListener listener = getListener();
        if (null != listener) {
            listener.onDialogDenied(getArguments().getInt("requestCode"));
        }
    }

    /**
     * The activity wins over the target fragment when both implement the interface; null means the
     * result is dropped.
     */
    private ConfirmationDialogListener getListener() {
        if (getActivity() instanceof ConfirmationDialogListener) {
            return (ConfirmationDialogListener) getActivity();
        } else if (getTargetFragment() instanceof ConfirmationDialogListener) {
            return (ConfirmationDialogListener) getTargetFragment();
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Enable "links" in dialog message
        View message = getDialog().findViewById(android.R.id.message);
        if (message instanceof TextView) {
            ((TextView) message).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface ConfirmationDialogListener {

        void onDialogConfirmed(int requestCode);

        void onDialogDenied(int requestCode);
    }
}
