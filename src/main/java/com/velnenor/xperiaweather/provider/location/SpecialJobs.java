/*
 * Base for one-off background jobs that run in PeriodicUpdateJobService. Subclasses supply a job
 * id and implement schedule(), passing their extras to the final schedule(Context,
 * PersistableBundle), which builds a JobInfo that needs any network connection and hands it to
 * JobScheduler.
 */
package com.velnenor.xperiaweather.provider.location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.velnenor.xperiaweather.provider.jobs.PeriodicUpdateJobService;

public abstract class SpecialJobs {

    protected Context mContext;

    abstract void schedule();

    abstract int getId();

    final void schedule(Context context, PersistableBundle bundle) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName component = new ComponentName(context, PeriodicUpdateJobService.class);

        // Scheduling again with the same id replaces a pending job with that id, so at most one
        // job per id stays queued.
        JobInfo.Builder builder = new JobInfo.Builder(getId(), component);
        builder.setExtras(bundle);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        scheduler.schedule(builder.build());
    }
}
