/*
 * Maps scheduler job ids to the job threads that do the work and registers periodic jobs with the
 * JobScheduler. PeriodicUpdateJobService calls createJob when a job fires; SchedulingManager calls
 * scheduleJob for each id at start-up. The ids used here are the *_HASH constants, so createJob
 * and scheduleJob must agree on the same values.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Factory responsible for creating and starting jobs.
 * **/
class JobFactory {
    /**
     * Returns an unstarted thread that runs the appropriate job.
     * @param service {@link JobService}
     * @param parameters job's details
     * **/
    @SuppressLint("RestrictedApi")
    public static Thread createJob(JobService service, JobParameters parameters) {
        // Compared against the same constants that SchedulingManager schedules, so each scheduled
        // id maps to exactly one job class.
        if (parameters.getJobId() == ConditionUpdateJob.CONDITION_JOB_HASH) {
            // The update jobs also get the application context; the cleanup jobs take only the
            // service.
            return new ConditionUpdateJob(service, parameters, service.getApplicationContext());
        } else if (parameters.getJobId() == AlertUpdateJob.ALERT_JOB_HASH) {
            return new AlertUpdateJob(service, parameters, service.getApplicationContext());
        } else if (parameters.getJobId() == ForecastUpdateJob.FORECAST_JOB_HASH) {
            return new ForecastUpdateJob(service, parameters, service.getApplicationContext());
        } else if (parameters.getJobId() == StatsCleanUpJob.STATS_CLEAN_UP_JOB_HASH) {
            return new StatsCleanUpJob(service, parameters);
        } else if (parameters.getJobId() == DatabaseCleanUpJob.DATABASE_CLEAN_UP_JOB_HASH) {
            return new DatabaseCleanUpJob(service, parameters);
        } else {
            // An id with no branch, such as one left pending from a renamed class, ends here and
            // is thrown out of the caller's onStartJob.
            throw new IllegalArgumentException("There is no such job with id " + parameters.getJobId());
        }
    }

    /**
     * Schedules (if not already scheduled) a job.
     * @param context {@link Context}
     * @param updateRate interval between each job's run
     * @param jobHash job's id
     * **/
    public static void scheduleJob(Context context, long updateRate, int jobHash) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean needsScheduling = true;
        // A pending job with this id means it is already scheduled, so building it again is
        // skipped and its existing period stays in place.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobHash) {
                needsScheduling = false;
                break;
            }
        }

        if (needsScheduling) {
            buildJob(context, jobScheduler, updateRate, jobHash);
        }

    }

    /**
     * Builds a job based on its hash.
     * @param context {@link Context}
     * @param jobScheduler the instance of the {@link JobScheduler} service
     * @param updateRate interval between each job's run
     * @param jobHash job's id
     * **/
    public static void buildJob(Context context, JobScheduler jobScheduler, long updateRate, int jobHash) {
        ComponentName jobService = new ComponentName(context,
                PeriodicUpdateJobService.class);
        // The job id is the hash itself, so the service later tells jobs apart by this value
        // alone.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(jobHash, jobService);

        // The bundle is left empty; nothing reads extras from it in this flow.
        PersistableBundle extras = new PersistableBundle();

        // updateRate is in milliseconds, for example 3,600,000 for the hourly condition job.
        jobInfoBuilder.setPeriodic(updateRate);
        // A persisted job survives a reboot, which the platform allows only when the app holds the
        // boot-completed permission.
        jobInfoBuilder.setPersisted(true);
        jobInfoBuilder.setExtras(extras);
        // NETWORK_TYPE_ANY makes the job wait until some network connection is available.
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        jobScheduler.schedule(jobInfoBuilder.build());
    }

}
