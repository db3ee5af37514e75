package com.velnenor.xperiaweather.time;

/**
 * An interface for getting time related information from different clocks.
 * This is useful when mocking a clock.
 */
public interface Clock {

    /**
     * Gets the time in milliseconds.
     *
     * @return How many milliseconds have passed from the beginning of time (usual epoch time)
     */
    long getTimeInMillis();
}
