/*
 * A single periodic report, run on a background thread when due.
 */
package com.velnenor.xperiaweather.statistics.periodicevents.reporters;

public interface GoogleAnalyticsReporter {
    public void reportDataToGoogle();
}
