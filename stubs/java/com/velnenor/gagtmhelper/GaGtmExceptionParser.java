/*
 * Stand-in for the analytics helper's exception parser (the helper library is not served):
 * analytics is not rebuilt, so there is nothing to enable.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmExceptionParser {

    public static void enableExceptionParsing(Context context) {
    }
}
