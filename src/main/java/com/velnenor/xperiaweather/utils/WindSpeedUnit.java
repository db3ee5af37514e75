/*
 * Lists the wind speed units a value can carry, with UNKNOWN as the first constant.
 */
package com.velnenor.xperiaweather.utils;

/**
 * WindSpeedUnit used by the application.
 */
public enum WindSpeedUnit {
    UNKNOWN,
    METERSPERSECOND,
    MILESPERHOUR,
    KILOMETERSPERHOUR,
    KNOTS
}
