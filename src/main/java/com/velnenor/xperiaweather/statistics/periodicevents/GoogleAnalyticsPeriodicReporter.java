/*
 * Schedules the periodic Google Analytics check on the main thread. If tracking is enabled, a call
 * cancels any pending check and posts one GoogleAnalyticsReportTimeChecker run after the given
 * delay, so rapid repeated calls collapse into a single run. The checker is built once from the
 * reporter list and a new preferences object. It decides whether a report interval has passed and
 * then runs the reporters.
 */
package com.velnenor.xperiaweather.statistics.periodicevents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.xperiaweather.statistics.periodicevents.reporters.GoogleAnalyticsReporter;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

import java.util.List;

/**
 * A class for reporting Google Analytics events periodically in a delayed manner.
 *
 * The events will be reported in a best-effort manner based on check intervals.
 *
 */
public class GoogleAnalyticsPeriodicReporter {

    private final Handler mHandler;
    private final GoogleAnalyticsReportTimeChecker mGoogleAnalyticsReportTimeChecker;

    public GoogleAnalyticsPeriodicReporter(Context context,
                                           List<GoogleAnalyticsReporter> reporters) {
        mHandler = new Handler(Looper.getMainLooper());
        mGoogleAnalyticsReportTimeChecker = new GoogleAnalyticsReportTimeChecker(context,
                new GoogleAnalyticsPreferences(), reporters);
    }

    /**
     * Check the time & report Google Analytics events if time interval
     * has been satisfied delayed.
     *
     * @param delayInMilliSeconds
     *     The delay interval to process this call.
     */
    public void checkTimeAndReportDelayed(long delayInMilliSeconds, Context context) {
        if (GoogleAnalyticsUtils.isTrackingEnabled(context)) {
            // Removing the earlier post keeps at most one check pending, and each call restarts
            // the delay.
            mHandler.removeCallbacks(mGoogleAnalyticsReportTimeChecker);
            mHandler.postDelayed(mGoogleAnalyticsReportTimeChecker, delayInMilliSeconds);
        }
    }
}
