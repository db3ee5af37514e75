/*
 * Single-city version of the same refresh: under the subclass's lock class it fetches data for one
 * city id and replaces the stored rows with it. Unlike UpdateJob it reports to no JobService. An
 * empty result never deletes anything.
 */
package com.velnenor.xperiaweather.provider.jobs;

import android.content.Context;
import android.database.Cursor;

public abstract class UpdateTask extends Thread {
    private Context mContext;
    private String mCityId;

    public UpdateTask(Context context, String cityId) {
        mContext = context;
        mCityId = cityId;
    }

    @Override
    public final void run() {
        // Returning the same class as a matching UpdateJob makes this task and that job wait for
        // each other.
        synchronized (getLockObject()) {
            try (Cursor receivedData = getReceivedData(mContext, mCityId)) {
                // Delete runs only when data arrived, and before the insert, so the city ends up
                // with only the new rows.
                if (null != receivedData && receivedData.getCount() > 0) {
                    deleteData(mContext, mCityId);
                    insertData(receivedData, mContext);
                }
            }
        }
    }

    /**
     * Class used as the lock while updating
     * @return class to lock object
     */
    abstract Class getLockObject();

    /**
     * used to get the data for a city
     * @param context
     * @param mCityId
     * @return cursor
     */
    abstract Cursor getReceivedData(Context context, String mCityId);

    /**
     * used to insert the received data
     * @param cursor
     * @param context
     */
    abstract void insertData(Cursor cursor, Context context);

    /**
     * used to delete an already existing item
     * @param context
     * @param mCityId
     */
    abstract void deleteData(Context context, String mCityId);
}
