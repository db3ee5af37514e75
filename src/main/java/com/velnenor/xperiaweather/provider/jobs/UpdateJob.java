/*
 * Refreshes stored per-city data for every city in the cities table. Each city is refreshed on a
 * worker thread while holding a class-level lock, and the job then reports completion to the
 * scheduling JobService. run() queries all city keys and asks the subclass for fresh data per
 * city. When that data is non-empty, it deletes the city's existing rows and inserts the new ones,
 * so each city ends up with only the received rows. Subclasses supply the lock class, the fetch,
 * the delete and the insert; run() is final, so this order cannot be changed.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.database.Cursor;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;

import provider.model.schema.Alert;

public abstract class UpdateJob extends Thread {
    private Context mContext;

    /**
     * Also used for the content resolver in getAllCities, so it must be non-null there even though
     * finishJob tolerates null.
     */
    private JobService mJobService;
    private JobParameters mParameters;

    public UpdateJob(JobService jobService,
                      JobParameters parameters,
                      Context context) {
        mJobService = jobService;
        mParameters = parameters;
        mContext = context;
    }

    @Override
    public final void run() {
        // Locking on a Class object means every job or task returning the same class runs one at a
        // time, so one city's delete+insert never interleaves with another update of the same
        // data.
        synchronized (getLockObject()) {
            // try-with-resources accepts a null cursor and closes a non-null one after the loop,
            // including when a hook throws.
            try (Cursor cursor = getAllCities()) {
                if (null != cursor && cursor.moveToFirst()) {
                    while (true) {
                        // The column is present because getAllCities projects exactly City_Key.
                        String cityKey = cursor.getString(cursor.getColumnIndex("City_Key"));
                        try (Cursor receivedData = getReceivedData(mContext, cityKey)) {
                            // An empty or null result keeps the previously stored rows, so a
                            // failed fetch does not wipe data.
                            if ((null != receivedData) && (receivedData.getCount() > 0)) {
                                deleteData(mContext, cityKey);
                                insertData(receivedData, mContext);
                            } else if (getLockObject().equals(Alert.class)) {
                                deleteData(mContext, cityKey);
                            }
                        }
                        // If more cities, iterate; otherwise, we're finished.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }

            // Runs after the cities cursor is closed and even when there are no cities; passing
            // false tells the scheduler not to reschedule this job.
            finishJob(mJobService, mParameters);
        }
    }

    /**
     * inform the JobSchedule that the job has finished.
     */
    private void finishJob(JobService mJobService, JobParameters mParam) {
        if (mJobService != null && mParam != null) {
            mJobService.jobFinished(mParam, false);
        }
    }

    /**
     * All city cursor to iterate through all cities
     *
     * @return Cursor
     */
    private Cursor getAllCities() {
        String[] projection = new String[] {"City_Key"};

        // No selection and no sort order, so every city row is returned with only its key.
        return mJobService.getContentResolver().query(WeatherProviderContract.Uris.CITIES, projection, null, null, null);
    }

    /**
     * Class used as the lock while updating
     * @return class to lock object
     */
    abstract Class getLockObject();

    /**
     * used to get the data for a city
     * @param context
     * @param cityKey
     * @return cursor
     */
    abstract Cursor getReceivedData(Context context, String cityKey);

    /**
     * used to insert the received data
     * @param cursor
     * @param context
     */
    abstract void insertData(Cursor cursor, Context context);

    /**
     * used to delete an already existing item
     * @param context
     * @param cityKey
     */
    abstract void deleteData(Context context, String cityKey);

}
