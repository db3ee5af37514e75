/*
 * Holds a process-wide logging flag, read through isEnabled.
 */
package com.velnenor.gagtmhelper;

public class GaGtmLog {

    private static volatile boolean mEnabled;

    public static boolean isEnabled() {
        return mEnabled;
    }
}
