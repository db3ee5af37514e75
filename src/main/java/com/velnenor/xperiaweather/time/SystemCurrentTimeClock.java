package com.velnenor.xperiaweather.time;

/**
 * Uses the device system clock to fetch time.
 */
public class SystemCurrentTimeClock implements Clock {

    @Override
    public long getTimeInMillis() {
        // Wall-clock time, so it can jump when the system time is changed.
        return System.currentTimeMillis();
    }
}
