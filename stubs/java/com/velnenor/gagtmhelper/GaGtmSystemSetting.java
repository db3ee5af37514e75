/*
 * Stand-in for the analytics helper's system setting reader (the helper library is not served).
 * It reads the opt-in flag from the system settings; unset, it reads 0: tracking off.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.provider.Settings;

public class GaGtmSystemSetting {

    public static int readSomcGaSetting(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "somc_ga_setting", 0);
    }
}
