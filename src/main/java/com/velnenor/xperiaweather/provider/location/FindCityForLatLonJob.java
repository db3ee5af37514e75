/*
 * A job that resolves a latitude and longitude to a city and stores it in the weather provider. It
 * is built either from JobParameters when the job runs, reading lat and lon from the extras, or
 * directly from coordinates and then scheduled through SpecialJobs with those coordinates as
 * extras. execute starts a background thread only when the job id is 999. The thread asks
 * RetrofitManager for the city, then inserts it, or updates the existing row unless that row is
 * marked as the current location.
 */
package com.velnenor.xperiaweather.provider.location;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.PersistableBundle;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import fetchers.Utils;
import fetchers.retrofit.RetrofitManager;

/**
 * Looks up city for latitude and longitude
 *
 */

public class FindCityForLatLonJob extends SpecialJobs {

    private final int mId;
    private final double mLat, mLon;

    /**
     * PersistableBundle.getDouble returns 0.0 for a missing lat or lon.
     */
    public FindCityForLatLonJob(Context context, JobParameters par) {
        mContext = context;
        mId = par.getJobId();
        mLat = par.getExtras().getDouble("lat");
        mLon = par.getExtras().getDouble("lon");
    }

    FindCityForLatLonJob(Context context, double lat, double lon) {
        mContext = context;
        mLat = lat;
        mLon = lon;
        // getId() always returns 999, so a job built this way always passes the check in execute.
        mId = getId();
    }

    @Override
    void schedule() {
        PersistableBundle bundle = new PersistableBundle();
        // These keys must match the ones read in the JobParameters constructor.
        bundle.putDouble("lat", mLat);
        bundle.putDouble("lon", mLon);
        super.schedule(mContext, bundle);
    }

    @Override
    int getId() {
        return 999;
    }

    /**
     * Returns true once the lookup thread has started, before it finishes. Returns false without
     * doing any work when the job id is not 999.
     */
    public boolean execute() {
        if (mId == getId()) {
            new LookupCityThread().start();
            return true;
        }
        return false;
    }

    private class LookupCityThread extends Thread {
        @Override
        public void run() {
            Cursor cursor = RetrofitManager.getInstance(mContext)
                    .getCityForLocation(mLat, mLon);
            if (cursor != null) {
                // Only the first result row is used; an empty cursor is just closed.
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    // Marks the row as added through a latitude and longitude lookup.
                    values.put("City_Added_Through",
                            Utils.LocationInsert.LOCATION_LAT_LON.toString());
                    values.getAsString("City_LocalizedName");
                    // An existing row for the same City_Key decides between insert and update;
                    // with a count of 0 the city is inserted.
                    Cursor cityData = WeatherProviderUtils.getCityDataForId(mContext,
                            values.getAsString("City_Key"), null);
                    if (cityData.getCount() == 0) {
                        WeatherProviderUtils.insertCityData(mContext, values);
                    } else {
                        // If current location then do nothing
                        if (cityData.moveToFirst()) {
                            // The flag is compared with the string "true". A row holding "true" is
                            // left untouched, and any other value, including null, is overwritten
                            // with the new values.
                            if (!String.valueOf(true).equals(cityData.getString(cityData
                                    .getColumnIndex("City_IsCurrentLocation")))) {
                                WeatherProviderUtils.updateCityWithId(mContext,
                                        values.getAsString("City_Key"),
                                        values);
                            }
                        }
                    }
                    // Closed on every path after the lookup, as is the result cursor below.
                    cityData.close();
                }
                cursor.close();
            }
        }
    }


}
