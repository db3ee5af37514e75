/*
 * Callback for broadcast work that runs off the main thread.
 */
package com.velnenor.xperiaweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface GoAsync {
    void onAsync(Context context, Intent intent);

    /**
     * Runs onAsync of this callback off the main thread while the receiver's broadcast stays
     * active.
     */
    default void goAsync(BroadcastReceiver receiver, Context context, Intent intent) {
        GoAsync$$CC.goAsync(this, receiver, context, intent);
    }
}
