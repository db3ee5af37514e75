/*
 * Each run decides whether a report interval has passed and, if so, runs every reporter on a
 * background thread. It checks tracking and then compares the stored next report time with the
 * wall clock. A missing or implausible value is replaced by now plus one interval, with no report.
 * A time that has passed is moved one interval ahead, and then the reporters run. The interval is
 * one day on eng and userdebug builds and seven days otherwise. While preferences are not loaded,
 * a run does nothing.
 */
package com.velnenor.xperiaweather.statistics.periodicevents;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.velnenor.xperiaweather.statistics.periodicevents.reporters.GoogleAnalyticsReporter;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for reporting Google Analytics Events when report time interval is satisfied.
 * The class uses Google Analytics Reporters to report the data to Google.
 *
 */
public class GoogleAnalyticsReportTimeChecker implements Runnable {

    private static final String TAG = GoogleAnalyticsReportTimeChecker.class.getSimpleName();

    private final Context mContext;
    private final GoogleAnalyticsPreferences mGoogleAnalyticsPreferences;
    private final List<GoogleAnalyticsReporter> mGoogleAnalyticsReporters;

    public static final long REPORT_INTERVAL_MS = TimeUnit.DAYS.toMillis(7); // 1 week
    public static final long INTERNAL_REPORT_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    public GoogleAnalyticsReportTimeChecker(Context context,
                                            GoogleAnalyticsPreferences preferences,
                                            List<GoogleAnalyticsReporter> reporters) {
        mContext = context;
        mGoogleAnalyticsPreferences = preferences;
        mGoogleAnalyticsReporters = reporters;
    }

    @Override
    public void run() {
        // Tracking is checked again because it can be switched off during the scheduling delay.
        if (GoogleAnalyticsUtils.isTrackingEnabled(mContext)) {
            if (checkAndUpdateNextReportTime()) {
                report();
            }
        }
    }

    private boolean checkAndUpdateNextReportTime() {
        boolean shouldReport = false;

        try {
            long nextReportTime = mGoogleAnalyticsPreferences.getNextReportTime(mContext, -1);
            long nowTime = System.currentTimeMillis();

            // On the first run -1 comes back, so only a schedule is stored; the first report
            // therefore comes one full interval later at the earliest.
            if (nextReportTime == -1 || isReportTimeInvalid(nextReportTime, nowTime)) {
                setNextReportTime();
            } else {
                // The new time is stored before reporting, so a later run in the same interval
                // sees a future time and skips.
                shouldReport = nowTime > nextReportTime;
                if (shouldReport) {
                    setNextReportTime();
                }
            }
        } catch (GoogleAnalyticsPreferences.GoogleAnalyticsNotLoadedException e) {
            // Preferences not loaded yet, skip this check
        }

        return shouldReport;
    }

    private boolean isReportTimeInvalid(long nextReportTime, long nowTime) {
        // A stored time more than two report intervals away from now is treated as invalid
        long timeDiff =  Math.abs(nextReportTime - nowTime);
        // Example on a release build: the interval is 604,800,000 ms, so a stored time more than
        // 1,209,600,000 ms (14 days) before or after now is reset.
        return timeDiff > (getReportTimeInterval() * 2);
    }

    private long getReportTimeInterval() {
        long reportIntervalMs;
        if (isEngOrUserdebugVariant()) {
            reportIntervalMs = INTERNAL_REPORT_INTERVAL_MS;
        } else {
            reportIntervalMs = REPORT_INTERVAL_MS;
        }

        return reportIntervalMs;
    }

    private void report() {
        GoogleAnalyticsReporter[] reportersArray =
                new GoogleAnalyticsReporter[mGoogleAnalyticsReporters.size()];
        // toArray fills the presized array, and the reporters then run one after another on a
        // background thread.
        new ReportAsync().execute(mGoogleAnalyticsReporters.toArray(reportersArray));
    }

    private void setNextReportTime() throws GoogleAnalyticsPreferences.GoogleAnalyticsNotLoadedException {
        long nextReportTime = System.currentTimeMillis() + getReportTimeInterval();
        mGoogleAnalyticsPreferences.setNextReportTime(mContext, nextReportTime);
    }

    private boolean isEngOrUserdebugVariant() {
        return "eng".equals(Build.TYPE)
                || "userdebug".equals(Build.TYPE);
    }

    private static class ReportAsync extends AsyncTask<GoogleAnalyticsReporter, Void, Void> {

        @Override
        protected Void doInBackground(GoogleAnalyticsReporter... googleAnalyticsReporters) {
            // Null arrays and null entries are skipped, so one missing reporter does not stop the
            // rest.
            if (googleAnalyticsReporters != null) {
                for (GoogleAnalyticsReporter reporter : googleAnalyticsReporters) {
                    if (reporter != null) {
                        reporter.reportDataToGoogle();
                    }
                }
            }
            return null;
        }
    }
}
