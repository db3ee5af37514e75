/*
 * Stand-in for the analytics helper's Tag Manager front (the helper library is not served).
 * Analytics is not rebuilt: events and screen views are written to the log and go nowhere else.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.util.Log;

public class GaGtmUtils {

    private static final String TAG = "GaGtmUtils";
    private static final GaGtmUtils INSTANCE = new GaGtmUtils();

    public static GaGtmUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String containerId, int defaultContainerResId,
                     int dispatchPeriod, int timeout, Object callback) {
        Log.d(TAG, "init " + containerId);
    }

    public void pushEvent(String category, String action, String label, long value) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void pushAppView(String screenName) {
        Log.d(TAG, "view " + screenName);
    }
}
