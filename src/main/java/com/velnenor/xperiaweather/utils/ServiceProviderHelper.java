package com.velnenor.xperiaweather.utils;

/**
 * Convenience helper interface, e.g. for ContentProvider.
 *
 */
public interface ServiceProviderHelper {

    /**
     * Checks if network connection is available.
     *
     * @return True if connection is available
     * regardless of whether the network/destination will be reached.
     */
    public boolean isDataConnectionAvailable();

    /**
     * Checks if positioning service is enabled.
     *
     * @return True if positioning service is enabled, false otherwise.
     */
    public boolean isPositioningServiceEnabled();

    /**
     * Checks whether high accuracy positioning functionality is enabled.
     *
     * @return true if both network and GPS positioning are enabled
     */
    public boolean isHighAccuracyPositioningMode();

    /**
     *  @return Returns true if we can get current location
     */
    public boolean canGetCurrentLocation();

}
