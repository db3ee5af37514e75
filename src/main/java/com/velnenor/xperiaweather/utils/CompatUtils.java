/*
 * Wraps SDK version checks and support-library icon and drawable calls, so callers can query the
 * OS level and load vector resources in one place. The class-level lint suppression lets the
 * methods call APIs above the minimum SDK without warnings.
 */
package com.velnenor.xperiaweather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.Preference;

/**
 * Utility class to simplify backwards compatibility.
 */
@SuppressLint({"NewApi", "RestrictedApi"})
public class CompatUtils {

    /**
     * Checks whether this OS version has Oreo or higher.
     *
     * @return True if Oreo or higher.
     */
    public static boolean hasOreoOrHigher() {
        // Callers gate Oreo-only APIs such as notification channels on this check;
        // NotificationHelper relies on it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Checks whether this OS version has Nougat or higher.
     *
     * @return True if Nougat or higher.
     */
    public static boolean hasNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Sets an icon to the <code>android.support.v7.preference.Preference</code> from a vector drawable resource ID.
     *
     * @param preference The preference to set an icon to.
     * @param resId The vector drawable resource ID.
     */
    public static void setPreferenceIcon(Preference preference, int resId) {
        // The support Preference loads the resource ID itself, so vector resources work without
        // the caller building a Drawable first.
        preference.setIcon(resId);
    }

    /**
     * Returns a vector drawable object by its resource ID.
     *
     * @param context The context to create the vector drawable object.
     * @param resId The vector drawable resource ID.
     * @return The vector drawable object.
     */
    public static Drawable getVectorDrawable(Context context, int resId) {
        // ContextCompat resolves the resource against the context's theme, which matters for
        // vector drawables that use theme attributes.
        return ContextCompat.getDrawable(context, resId);
    }
}
