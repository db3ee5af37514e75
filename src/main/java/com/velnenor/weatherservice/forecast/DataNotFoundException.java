package com.velnenor.weatherservice.forecast;

/**
 * Exception class used when data is not found
 */
public class DataNotFoundException extends Exception {

    /**
     * Constructor
     * @param message Exception message
     */
    public DataNotFoundException(String message) {
        // Also thrown for failed connections and non-200 responses, not only for missing data.
        super(message);
    }

}
