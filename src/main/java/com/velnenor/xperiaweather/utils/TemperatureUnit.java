/*
 * Picks a default temperature unit from the device's mobile country code. It returns imperial for
 * a small set of codes and metric for zero or any other code; each unit carries its lowercase
 * abbreviation.
 */
package com.velnenor.xperiaweather.utils;

import android.content.res.Resources;

public enum TemperatureUnit {
    METRIC("c"),
    IMPERIAL("f");

    public final String lowercaseAbbreviation;

    TemperatureUnit(String abbreviation) {
        lowercaseAbbreviation = abbreviation;
    }

    public static TemperatureUnit getDefaultTempUnitFormat(Resources res) {
        int mcc = res.getConfiguration().mcc;
        if (mcc == 0) { // MCC unknown, default to metric
            return METRIC;
        }

        switch (mcc) {
        case 316: // USA
        case 330: // Puerto Rico
        case 346: // Cayman islands
        case 364: // Bahamas
        case 552: // Palau
        case 702: // Belize
        return IMPERIAL;
        default:
        // fall through
        }

        // USA
        if (mcc >= 310 && mcc <= 313) {
            return IMPERIAL;
        }

        // MCC unaddressed, default to metric
        return METRIC;
    }

}
