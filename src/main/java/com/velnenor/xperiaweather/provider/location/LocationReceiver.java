/*
 * Turns fused location broadcasts into a city lookup and restores tracking after boot. For the
 * update action it takes the first location in the delivered result and schedules a
 * FindCityForLatLonJob with its latitude and longitude; on boot it hands over to LocationHelper,
 * which decides whether to start or stop updates.
 */
package com.velnenor.xperiaweather.provider.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.velnenor.xperiaweather.provider.ACTION_LOCATION_UPDATED".equals(action)) {
                // extractResult returns null when the intent carries no location result, and such
                // a broadcast is ignored.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    Location lastLocation = result.getLocations().get(0);
                    new FindCityForLatLonJob(context, lastLocation.getLatitude(),
                            lastLocation.getLongitude()).schedule();
                }
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                restartTrackingIfRequiredAfterBoot(context);
            }
        }
    }

    private void restartTrackingIfRequiredAfterBoot(Context context) {
        // Starts location updates again if still allowed, otherwise stops them.
        LocationHelper.getInstance(context).startIfAllowedOrStop();
    }

}
