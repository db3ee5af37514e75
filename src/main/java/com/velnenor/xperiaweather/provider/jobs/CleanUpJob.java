/*
 * Runs a database cleanup on its own thread and then reports the job done to the JobService.
 * Subclasses supply only deleteData; run is final, so the order delete-then-finish always holds.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Abstract class that takes care of deleting unused (old) data from the database.
 * **/
public abstract class CleanUpJob extends Thread {

    /**
     * Kept from construction so run can both pass it to deleteData and call jobFinished on it.
     */
    private JobService mJobService;
    private JobParameters mParameters;

    /**
     * Constructor.
     * @param service job service on which the job is executed
     * @param parameters parameters of the job
     * **/
    public CleanUpJob (JobService service, JobParameters parameters) {
        mJobService = service;
        mParameters = parameters;
    }

    /**
     * If deleteData throws, finishJob is never reached and the job is not reported finished.
     */
    @Override
    public final void run() {
        deleteData(mJobService);
        finishJob(mJobService, mParameters);
    }

    /**
     * Deletes old data from database.
     * @param service {@link JobService}
     * **/
    public abstract void deleteData(JobService service);

    /**
     * Passing false to jobFinished asks the scheduler not to reschedule this run; with a null
     * service or parameters nothing is reported.
     */
    private void finishJob(JobService service, JobParameters parameters) {
        if (service != null && parameters != null) {
            service.jobFinished(parameters, false);
        }
    }

}
