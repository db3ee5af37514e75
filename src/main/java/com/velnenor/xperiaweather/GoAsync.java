/*
 * Callback for broadcast work that runs off the main thread.
 */
package com.velnenor.xperiaweather;

import android.content.Context;
import android.content.Intent;

public interface GoAsync {
    void onAsync(Context context, Intent intent);
}
