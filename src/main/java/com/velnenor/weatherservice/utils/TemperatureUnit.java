package com.velnenor.weatherservice.utils;

import android.content.res.Resources;

public enum TemperatureUnit {
    METRIC("c"),
    IMPERIAL("f"),
    ;

    /**
     * Used as the value of the "unit=" query parameter in weather URLs.
     */
    public final String lowercaseAbbreviation;

    TemperatureUnit(String lowercaseAbbreviation) {
        this.lowercaseAbbreviation = lowercaseAbbreviation;
    }

    /**
     * Gets the default temperature unit format (C or F) based on the current mobile country
     * code. Falls back to metric (C) if the mobile country code is unknown.
     *
     * @param resources Resources.
     * @return Temperature unit format based on current MCC.
     */
    public static TemperatureUnit getDefaultTempUnitFormat(Resources resources) {
        TemperatureUnit mEmTemperatureUnitFormat = METRIC;

        // The configuration's mcc is 0 when no country code is available, and the method then
        // falls back to METRIC.
        int mcc = resources.getConfiguration().mcc;
        switch (mcc) {
            case 310: // Mobile Country Code
            case 311: // Mobile Country Code
            case 312: // Mobile Country Code
            case 313: // Mobile Country Code
            case 316: // Mobile Country Code
            case 330: // Mobile Country Code
            case 346: // Mobile Country Code
            case 364: // Mobile Country Code
            case 552: // Mobile Country Code
            case 702: // Mobile Country Code
                // Only the listed codes select IMPERIAL; every other code stays METRIC.
                mEmTemperatureUnitFormat = IMPERIAL;
                break;
            case 0:
                // No MCC available.
                return mEmTemperatureUnitFormat;
            default:
        }

        return mEmTemperatureUnitFormat;
    }
}
