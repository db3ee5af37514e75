/*
 * Lists the tracked locations on the severe-alert notification screen. onCreate rejects an empty
 * city list and makes an adapter with no cursor, and onCreateView restarts loader 1 and then binds
 * the adapter to the list. The loader queries the cities provider for City_Key values drawn from
 * the stored location ids, with the current location placed first, and each loaded cursor is
 * swapped into the adapter.
 */
package com.velnenor.xperiaweather.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.Objects;

public class SevereAlertNotificationFragment extends Fragment {
    private SevereWeatherCursorAdapter mAdapter;

    /**
     * Only loader ID 1 is supported; the query is rebuilt from the stored preferences every time
     * it is created.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mSevereAlertCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (1 != id) {
                throw new IllegalArgumentException("Unsupported loader ID: " + id);
            }

            FragmentActivity activity = getActivity();
            String currentKey = SharedPreferenceUtils.getCurrentLocationId(activity);
            // The stored key "0" marks the current location, which takes placeholder 0 and gets
            // its own sort term ahead of the tracked ones.
            boolean locationIsCurrent = currentKey.equals("0");
            int totalLocations = SharedPreferenceUtils.getTotalTrackedLocations(activity);
            boolean needOr = totalLocations > 0;
            String order = "";

            String where = "";
            String[] locIds;
            // With a current location and 3 tracked, the where clause starts as "City_Key in (?, "
            // and locIds has 4 slots; with none tracked it is just "City_Key in (?)" with 1 slot.
            if (locationIsCurrent) {
                if (needOr) {
                    where += "City_Key" + " in (?, ";
                    order += "City_Key" + "=" + currentKey + " DESC, ";
                } else {
                    where += "City_Key" + " in (?)";
                    order += "City_Key" + "=" + currentKey + " DESC";
                }
                locIds = new String[totalLocations + 1];
                locIds[0] = currentKey;
            } else {
                if (needOr) {
                    where += "City_Key" + " in (";
                }
                locIds = new String[totalLocations];
            }

            // These are only starting capacities, since StringBuilder grows as needed; with
            // current and 3 tracked, the where size is 16 + 2*3 + 2 = 24 and the order size is 17
            // + 24*3 = 89.
            int sizeWhere = where.length() + ((needOr) ? (totalLocations - 1) * 3 : 0) + 2;
            int sizeOrder = order.length() + ("City_Key".length() + 16)
                    * totalLocations;
            StringBuilder whereBuilder = new StringBuilder(sizeWhere);
            whereBuilder.append(where);

            StringBuilder orderBuilder = new StringBuilder(sizeOrder);
            orderBuilder.append(order);

            if (needOr) {
                // Utils.fillBuilders is called only when tracked locations exist, and it gets both
                // builders plus locIds starting after the current-location slot if there is one.
                Utils.fillBuilders(orderBuilder, whereBuilder, totalLocations, locationIsCurrent,
                        locIds, "City_Key", activity);
            }

            String[] projection = {"City_Key", "City_LocalizedName", "City_IsCurrentLocation",
                    "City_EnglishName"};
            return new CursorLoader(Objects.requireNonNull(activity),
                    WeatherProviderContract.Uris.CITIES, projection,
                    whereBuilder.toString(), locIds, orderBuilder.toString());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor is ignored, so the adapter keeps whatever it showed before.
            if (data != null) {
                mAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alert list needs at least one tracked location, so creating this fragment without
        // one fails right away.
        if (!SharedPreferenceUtils.isAnyLocationTracked(getContext())) {
            throw new IllegalStateException(
                    "Cannot create alert notification fragment with empty city list!");
        }
        mAdapter = new SevereWeatherCursorAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        // The loader is restarted on every view creation, so the list reflects the tracked
        // locations as they are now.
        Objects.requireNonNull(activity)
                .getSupportLoaderManager().restartLoader(1, null,
                mSevereAlertCallbacks);
        View rootView = inflater.inflate(
                R.layout.notification_location_list_fragment, container, false);
        mAdapter.setViews(rootView, activity);
        ListView notificationList = rootView.findViewById(R.id.notification_location_list);
        notificationList.setAdapter(mAdapter);
        return rootView;
    }
}
