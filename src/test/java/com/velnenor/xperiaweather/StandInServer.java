package com.velnenor.xperiaweather;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.velnenor.xperiaweather.provider.jobs.PeriodicUpdateJobService;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import fetchers.retrofit.RetrofitManager;
import weatherserver.StandInWeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the stand-in weather server once, points the app at it through the
 * weather.base.url setting, and waits for the app's background work.
 */
public final class StandInServer {

    private static StandInWeatherServer sServer;

    private StandInServer() {
    }

    /**
     * Starts the server if needed and makes the next RetrofitManager use it and the current test's
     * application.
     */
    public static synchronized StandInWeatherServer start() {
        if (sServer == null) {
            try {
                sServer = StandInWeatherServer.start();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("weather.base.url", sServer.baseUrl());
        resetRetrofitManager();
        return sServer;
    }

    /** Points the app at a port where nothing listens, as when offline. */
    public static void goOffline() {
        System.setProperty("weather.base.url", "http://127.0.0.1:9/");
        resetRetrofitManager();
    }

    private static void resetRetrofitManager() {
        try {
            Field instance = RetrofitManager.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work, or fails
     * after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Runs the scheduled job with the given id as JobScheduler does and waits until it ends. */
    public static void runScheduledJob(Context context, int jobId) throws Exception {
        JobScheduler scheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobParameters parameters = new JobParameters(null, null, jobId,
                scheduler.getPendingJob(jobId).getExtras(), null, null, 0, false, false, false,
                null, null, null);
        PeriodicUpdateJobService service = Robolectric.setupService(PeriodicUpdateJobService.class);
        if (!service.onStartJob(parameters)) {
            throw new AssertionError("job " + jobId + " did not start");
        }
        await(() -> shadowOf(service).getIsJobFinished());
    }

    /** Returns the number of rows of the cursor and closes it. */
    public static int count(Cursor cursor) {
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
