/*
 * Removes stats rows whose LastUsedTimestamp is older than the keep interval, as the periodic job
 * with id STATS_CLEAN_UP_JOB_HASH. The interval doubles as the job's run period in
 * SchedulingManager.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.velnenor.xperiaweather.provider.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

/**
 * Deletes old statistics data from database.
 * **/
public class StatsCleanUpJob extends CleanUpJob {
    /**
     * Job's id in scheduler.
     * **/
    public static final int STATS_CLEAN_UP_JOB_HASH = Math.abs(StatsCleanUpJob.class.getSimpleName().hashCode());

    /**
     * Constructor.
     * @param service {@link JobService} on which the job will be started in {@link PeriodicUpdateJobService}
     * @param parameters details about the job being run
     * **/
    public StatsCleanUpJob(JobService service, JobParameters parameters) {
        super(service, parameters);
    }

    @Override
    public void deleteData(JobService service) {
        // Read in milliseconds and subtracted from the current time below.
        int keepDataInterval = service.getApplicationContext().getResources().getInteger(R.integer.stats_clean_up_job_interval);
        String whereClause = "LastUsedTimestamp < ?";
        // The cutoff is in seconds: 1,000,000,000 ms now with a 86,400,000 ms interval gives
        // 913600 as the bound argument.
        String compareTimestampInSeconds = Long.toString((System.currentTimeMillis() - keepDataInterval) / 1000L);
        String[] whereClauseArgs = new String[] { compareTimestampInSeconds };
        // Deleting these rows also drops cities from DatabaseCleanUpJob's grouped query once all
        // their stats rows are gone.
        WeatherProviderUtils.deleteStatsData(service, whereClause, whereClauseArgs);
    }
}
