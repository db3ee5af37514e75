package com.velnenor.xperiaweather.settings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utilities for the CTA data consent.
 */
public final class CtaUtils {

    /**
     * The package whose presence marks a device on which CTA data consent must be asked.
     */
    static final String CTA_PACKAGE_NAME = "com.velnenor.cta";

    private CtaUtils() {
    }

    public static boolean isCtaPackageInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CTA_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
