package com.velnenor.xperiaweather.settings;

/**
 * Interface for sending tracking events to Google Analytics from the Settings UI.
 */
public interface GoogleAnalyticsSettings {
    /**
     * Sets the source of a "Details" event.
     *
     * @param source The source of the event
     * @param details The details of the event
     */
    void setSourceForDetails(String source, String details);

    /**
     * Sets the source of a "Show current location" event.
     *
     * @param source The source of the event
     */
    void setSourceForShowCurrentLocation(String source);

    /**
     * Sets the source of a "Set temperature unit" event.
     *
     * @param source The source of the event
     */
    void setSourceForTemperatureUnit(String source);

    /**
     * Sets the source of a "Set wind speed unit" event.
     *
     * @param source The source of the event
     */
    public void setSourceForWindSpeedUnit(String source);

    /**
     * Sets the source of a "Set widget transparency" event.
     *
     * @param source The source of the event
     */
    public void setSourceForWidgetTransparency(String source);
}
