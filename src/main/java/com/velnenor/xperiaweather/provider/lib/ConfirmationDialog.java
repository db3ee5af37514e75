/*
 * Confirmation dialog whose title, message, button labels and request code travel in the fragment
 * arguments, so they are rebuilt after recreation. newInstance stores the values. onCreateDialog
 * builds an AlertDialog from them. The button and cancel callbacks report the stored request code
 * to whichever host implements ConfirmationDialogListener. Cancelling counts as a denial, so the
 * host always hears one of the two outcomes when the user leaves the dialog.
 */
package com.velnenor.xperiaweather.provider.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class ConfirmationDialog extends DialogFragment {

    /**
     * Every key is stored, including a null negativeButton, so the "negative" key is present for
     * any instance built here.
     */
    public static ConfirmationDialog newInstance(
            final String title,
            final CharSequence message,
            final String positiveButton,
            final String negativeButton,
            final int requestCode) {

        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequence("message", message);
        args.putString("positive", positiveButton);
        args.putString("negative", negativeButton);
        args.putInt("requestCode", requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

        Bundle args = getArguments();
        AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity())
                                       .setTitle(args.getString("title"))
                                       .setMessage(args.getCharSequence("message"))
                                       .setPositiveButton(args.getString("positive"),
                                                          mPositiveClickListener);
        // Adding the negative button only when its key exists allows a one-button dialog for
        // arguments set without it.
        if (args.containsKey("negative")) {
            builder.setNegativeButton(args.getString("negative"), mNegativeClickListener);
        }

        return builder.create();
    }

    /**
     * Created at construction, before onCreateDialog passes it to the builder.
     */
    private final DialogInterface.OnClickListener mPositiveClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            ConfirmationDialogListener listener = getListener();
            if (listener != null) {
                // Reads the request code from the arguments at click time, so the host can tell
                // which of its dialogs answered.
                listener.onDialogConfirmed(getArguments().getInt("requestCode"));
            }
        }
    };

    private final DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            ConfirmationDialogListener listener = getListener();
            if (listener != null) {
                listener.onDialogDenied(getArguments().getInt("requestCode"));
            }
        }
    };

    /**
     * Back or outside-touch cancellation is reported exactly like the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ConfirmationDialogListener listener = getListener();
        if (listener != null) {
            listener.onDialogDenied(getArguments().getInt("requestCode"));
        }
    }

    private ConfirmationDialogListener getListener() {
        // The activity is checked first, so if both the activity and the target fragment implement
        // the listener, only the activity is told; with neither, clicks are silently dropped.
        if (getActivity() instanceof ConfirmationDialogListener) {
            return (ConfirmationDialogListener) getActivity();
        } else if (getTargetFragment() instanceof ConfirmationDialogListener) {
            return (ConfirmationDialogListener) getTargetFragment();
        }
        return null;
    }

    public interface ConfirmationDialogListener {
        void onDialogConfirmed(int requestCode);
        void onDialogDenied(int requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's views exist only once it is shown;
        // LinkMovementMethod makes links inside a Spanned message clickable.
        View messageView = getDialog().findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onDestroyView() {
        // A retained instance keeps its dialog across configuration changes.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
