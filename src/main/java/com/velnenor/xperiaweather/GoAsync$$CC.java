/*
 * Runs a GoAsync callback on a new thread while holding the receiver's PendingResult from
 * goAsync(). The broadcast stays active until finish() is called, after the callback returns.
 */
package com.velnenor.xperiaweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GoAsync$$CC {

    public static void goAsync(final GoAsync async, BroadcastReceiver receiver, final Context context, final Intent intent) {
        final BroadcastReceiver.PendingResult result = receiver.goAsync();
        Thread thread = new Thread() {
            @Override
            public void run() {
                async.onAsync(context, intent);
                // Must call finish() so the BroadcastReceiver can be recycled.
                result.finish();
            }
        };
        thread.start();
    }
}
