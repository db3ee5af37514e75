/*
 * Turns the system's close-dialogs broadcast into Home key callbacks. setOnHomePressedListener has
 * to come first, since it builds the receiver that startWatch registers and stopWatch unregisters;
 * until then both calls do nothing. The receiver reads the reason extra of each broadcast and
 * calls the listener's short-press or long-press method.
 */
package com.velnenor.xperiaweather.provider.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches for presses of the Home key, which the system announces by closing its dialogs with the
 * reason "homekey" (a short press) or "recentapps" (a long press), and tells the listener.
 */
public class HomeWatcher {

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_LONG_PRESS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Each call builds a new receiver, and that receiver reads mListener only when a broadcast
        // arrives, so it calls the listener set last.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a reason gives null, which matches neither constant, so it
                // is ignored, as is any other reason.
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (REASON_HOME_KEY.equals(reason)) {
                    mListener.onHomePressed();
                } else if (REASON_LONG_PRESS.equals(reason)) {
                    mListener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
