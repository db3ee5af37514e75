/*
 * Hands out ServiceProviderHelper objects: the injected instance when one is set, otherwise a new
 * ServiceProviderHelperImpl on each call, built from the application context.
 */
package com.velnenor.xperiaweather.utils;

import android.content.Context;

/**
 * Provides access to ServiceProviderHelper instances.
 *
 */
public class ServiceProviderHelperFactory {

    private static ServiceProviderHelper sInjectedInstance = null;

    /**
     * Creates a ServiceProviderHelper.
     */
    public synchronized static ServiceProviderHelper createHelper(Context context) {
        if (sInjectedInstance != null) {
            return sInjectedInstance;
        }
        // Each call builds a fresh helper; only the application context is passed, so no activity
        // is kept by the helper.
        return new ServiceProviderHelperImpl(context.getApplicationContext());
    }
}
