/*
 * Shows toasts and snackbars while keeping at most one of each tracked, so a new toast cancels the
 * previous one and dismissSnackbar can close the last snackbar shown. It holds both through weak
 * references, so a tracked message never keeps a view or context alive. showSnackbar also lifts
 * the snackbar above the navigation bar using getScreenPadding, and allows up to four lines of
 * text.
 */
package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.Snackbar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.xperiaweather.R;

import java.lang.ref.WeakReference;

/**
 * MessagePresenter is a utils object which is used to provide the basic methods to present message
 * which is used to toast or snackbar object.
 */
public class MessagePresenter {

    /**
     * Created lazily on first getInstance call; the state below is shared by all callers.
     */
    private static MessagePresenter instance;

    /**
     * Weak references let the framework release a finished snackbar or toast; a cleared reference
     * reads as "nothing showing".
     */
    private WeakReference<Snackbar> mSnackbarReference;
    private WeakReference<Toast> mToastReference;

    /**
     * Default private constructor.
     */
    private MessagePresenter() {
        // default private constructor.
    }

    /**
     * Creates and returns an instance of MessagePresenter
     * @return instance of the MessagePresenter
     */
    public static MessagePresenter getInstance() {
        if (null == instance) {
            instance = new MessagePresenter();
        }
        return instance;
    }

    /**
     * This method is used to show a text toast, cancelling any toast shown before.
     *
     * @param context The context to create toast.
     * @param text The string which will be shown in toast.
     * @param duration The duration to show the toast.
     */
    public void showToast(Context context, String text, int duration) {
        // Cancelling first means rapid calls replace the current toast instead of queueing one
        // after another.
        cancelToast();
        Toast toast = Toast.makeText(context, text, duration);
        mToastReference = new WeakReference<>(toast);
        toast.show();
    }

    /**
     * This method is used to cancel the visible toast when the toast has been shown.
     */
    public void cancelToast() {
        Toast toast = getShowingToast();
        if (toast != null) {
            toast.cancel();
            // Dropping the reference keeps a second cancelToast call from acting on the same
            // toast.
            mToastReference = null;
        }
    }

    /**
     * This method is used to get the non-null instance of toast which is visible for user.
     * @return the showing toast,or null if the toast has been canceled.
     */
    private Toast getShowingToast() {
        if (mToastReference != null) {
            // May return null even when a toast was shown, if the toast has already been garbage
            // collected.
            return mToastReference.get();
        } else {
            return null;
        }
    }

    /**
     * This method is used to show a snackbar for 4 lines supporting
     *
     * @param anchor The view which is used to display the snackbar.
     * @param textId The string resource which will be shown in snackbar.
     * @param duration The duration to show the snackbar.
     * @param labelId The string of the snackbar button
     * if it is -1, no button displayed.
     * @param buttonListener The click listener
     * @param isOverlappingLayout True if no bottom padding for the screen padding should be added
     */
    public void showSnackbar(View anchor, int textId, int duration,
                             int labelId, View.OnClickListener buttonListener,
                             boolean isOverlappingLayout) {
        Snackbar snackbar = Snackbar.make(anchor, textId, duration);
        // -1 is the sentinel for "no action button"; any other value is used as the button's
        // string resource.
        if (labelId != -1) {
            snackbar.setAction(labelId, buttonListener);
        }
        View snackbarView = snackbar.getView();
        // Overlapping layouts already draw under the navigation bar, so no padding is added;
        // otherwise the bottom padding equals the navigation bar height from getScreenPadding.
        int bottomPadding = isOverlappingLayout ?
                0 : getScreenPadding(snackbarView.getContext()).y;
        // Replaces all four paddings, setting left, right and top to 0 as well.
        snackbarView.setPadding(0, 0, 0, bottomPadding);

        // Allow up to 4 lines of text.
        View snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        if (snackbarTextView instanceof TextView) {
            ((TextView)snackbarTextView).setMaxLines(4);
        }
        // Only the most recent snackbar is tracked; an earlier one is no longer reachable through
        // dismissSnackbar.
        mSnackbarReference = new WeakReference<>(snackbar);

        snackbar.show();
    }

    /**
     * Get the screen padding in pixels which the navigation bar is occupied.
     * @param context The context to get window manager service
     * @return The point contains horizontal padding and vertical padding
     */
    public static Point getScreenPadding(Context context) {
        WindowManager wm = (WindowManager)context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        Point realSize = new Point();
        display.getRealSize(realSize);
        // Difference between the full display and the app area, which is the space the system bars
        // take. For example, a real size of 1080x1920 and an app size of 1080x1794 gives (0, 126).
        int horizonPadding = realSize.x - screenSize.x;
        int verticalPadding = realSize.y - screenSize.y;
        // Negative differences are clamped to 0, so the result is never negative.
        return new Point(horizonPadding > 0 ? horizonPadding : 0,
                verticalPadding > 0 ? verticalPadding : 0);
    }

    /**
     * This method is used to dismiss the visible snackbar.
     */
    public void dismissSnackbar() {
        Snackbar snackbar = getShowingSnackbar();
        if (snackbar != null) {
            // The reference is cleared only after a real dismiss; a collected snackbar leaves the
            // stale reference in place.
            snackbar.dismiss();
            mSnackbarReference = null;
        }
    }

    /**
     * This method is used to get the non-null instance of snackbar which is visible for user.
     * @return the showing snackbar, null if the snackbar has been dismissed
     */
    private Snackbar getShowingSnackbar() {
        if (mSnackbarReference != null) {
            return mSnackbarReference.get();
        } else {
            return null;
        }
    }
}
