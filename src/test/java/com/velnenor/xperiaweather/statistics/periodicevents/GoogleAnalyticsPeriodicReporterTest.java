package com.velnenor.xperiaweather.statistics.periodicevents;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.statistics.periodicevents.reporters.GoogleAnalyticsReporter;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsPeriodicReporterTest {


    private static final long WEEK = TimeUnit.DAYS.toMillis(7);

    private Context mContext;
    private final GoogleAnalyticsPreferences mPreferences = new GoogleAnalyticsPreferences();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // The application preloads the report time in the background at its start.
        StandInServer.await(() -> {
            try {
                mPreferences.getNextReportTime(mContext, -1);
                return true;
            } catch (GoogleAnalyticsPreferences.GoogleAnalyticsNotLoadedException e) {
                return false;
            }
        });
    }

    /** Turns tracking on in the system setting and starts analytics as the application does. */
    private void turnTrackingOn() {
        Settings.System.putInt(mContext.getContentResolver(), "somc_ga_setting", 1);
        GoogleAnalyticsUtils.init(mContext);
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaGtmUtils")) {
            if (item.msg.startsWith("event ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private void resumeAndWaitForTheCheck(ActivityController<MainActivity> main) {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void theMainScreenHandsTheWeeklyReportToAnalytics() throws Exception {
        turnTrackingOn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(mContext, MainActivity.class.getName()))
                .setup();
        // The first check only schedules the first report, a week from now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long next = mPreferences.getNextReportTime(mContext, -1);
        assertTrue(Math.abs(next - System.currentTimeMillis() - WEEK) < 60000);

        // A week later the next resume reports every setting.
        mPreferences.setNextReportTime(mContext, System.currentTimeMillis() - 1000);
        resumeAndWaitForTheCheck(main);
        StandInServer.await(() -> events().size() == 7);
        assertTrue(events().contains("event WeatherPeriodicEvents_TemperatureUnit/Default/METRIC/0"));
        assertTrue(events().contains("event WeatherPeriodicEvents_WidgetTransparency/Default/0/0"));

        // The report moved the next one a week ahead, so the next resume reports nothing.
        next = mPreferences.getNextReportTime(mContext, -1);
        assertTrue(next > System.currentTimeMillis() + WEEK - 60000);
        resumeAndWaitForTheCheck(main);
        assertEquals(next, mPreferences.getNextReportTime(mContext, -1));
        assertEquals(7, events().size());
        main.pause().stop().destroy();
    }

    /** Runs one check with a reporter that counts its runs; returns the runs. */
    private int check(Long storedTime) throws Exception {
        if (storedTime != null) {
            mPreferences.setNextReportTime(mContext, storedTime);
        }
        AtomicInteger runs = new AtomicInteger();
        List<GoogleAnalyticsReporter> reporters =
                Collections.singletonList(runs::incrementAndGet);
        new GoogleAnalyticsReportTimeChecker(mContext, mPreferences, reporters).run();
        return runs.get();
    }

    @Test
    public void aReportRunsOnlyOnceAWeekHasPassed() throws Exception {
        // The reporters' background task runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long now = System.currentTimeMillis();
        // Tracking off: no check at all.
        assertEquals(0, check(now - 1000));
        assertEquals(now - 1000, mPreferences.getNextReportTime(mContext, -1));

        turnTrackingOn();
        assertEquals(1, check(now - 1000));
        long next = mPreferences.getNextReportTime(mContext, -1);
        assertTrue(next - now >= WEEK && next - now < WEEK + 60000);
        // Within the week: nothing, and the time stays.
        assertEquals(0, check(null));
        assertEquals(next, mPreferences.getNextReportTime(mContext, -1));
        // A time more than two weeks off is not trusted: it is reset without a report.
        assertEquals(0, check(now - 3 * WEEK));
        assertTrue(mPreferences.getNextReportTime(mContext, -1) - now >= WEEK);
        assertEquals(0, check(now + 3 * WEEK));
        assertTrue(mPreferences.getNextReportTime(mContext, -1) - now < WEEK + 60000);
        // Up to two weeks overdue still reports.
        assertEquals(1, check(now - 2 * WEEK + 60000));
    }
}
