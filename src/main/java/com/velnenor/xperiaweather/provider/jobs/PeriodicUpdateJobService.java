/*
 * Entry point the JobScheduler calls for every periodic job. Each start first gives
 * FindCityForLatLonJob a chance to run; if it does not take the job, JobFactory builds the
 * matching job thread and starts it, and that thread calls jobFinished when done.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.velnenor.xperiaweather.provider.location.FindCityForLatLonJob;

/**
 *  This {@link JobService} is used to schedule all tasks that require regular update.
 *  Calls {@link JobFactory} to create a job when required.
 * **/
public class PeriodicUpdateJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        FindCityForLatLonJob locationWorkThread = new FindCityForLatLonJob(getApplicationContext(), params);
        // run the requested job unless the location work thread has taken it,
        // otherwise finish right away
        if (!locationWorkThread.execute()) {
            JobFactory.createJob(this, params).start();
        } else {
            jobFinished(params, false);
        }
        // Returning true tells the scheduler that work continues on another thread and ends with a
        // jobFinished call.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule a job that was stopped before finishing.
        return true;
    }

}
