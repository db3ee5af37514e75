/*
 * Callback for short and long presses of the home key.
 */
package com.velnenor.xperiaweather.provider.location;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
