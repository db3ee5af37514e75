/*
 * Stand-in for Google Analytics' AnalyticsReceiver (no served package holds it): WeatherService
 * registers it for the analytics dispatch action, and it does nothing with what it receives.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
