/*
 * Connects a drawer layout to a list of saved weather locations. The constructor builds a cursor
 * adapter that starts with no cursor, registers it with the host activity's adapter array when the
 * context is a MainActivity, logs an analytics event whenever the drawer opens, and then wires the
 * list view. A row click stores the clicked position in shared preferences before passing it to
 * the listener. refresh re-notifies the adapter and restores the highlighted row from preferences.
 * startDrawerLoader either restarts the aggregate data loader or sends the user to search when no
 * location is tracked.
 */
package com.velnenor.xperiaweather.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;

public class DrawerMediator {

    private final DrawerCursorAdapter mDrawerCursorAdapter;
    private final DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;

    public DrawerMediator(DrawerLayout drawerLayout, WeatherLocationItemSelectedListener listener,
            final Context context) {
        // The adapter gets this mediator as well as the context, and its cursor is supplied later,
        // after the loader delivers data.
        mDrawerCursorAdapter = new DrawerCursorAdapter(context, null, this);

        // Only a MainActivity host collects the adapter; any other context leaves it unregistered.
        if (context instanceof MainActivity) {
            ((MainActivity)context).getAdapterArray().add(mDrawerCursorAdapter);
        }

        mDrawerLayout = drawerLayout;

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                // not implemented
            }

            @Override
            public void onDrawerOpened(View arg0) {
                GoogleAnalyticsUtils.pushEvent("Drawer", "ActionOpenClicked");
            }

            @Override
            public void onDrawerClosed(View arg0) {
                // not implemented
            }

            @Override
            public void onDrawerStateChanged(int arg0) {
                // not implemented
            }
        });

        // This must run after mDrawerLayout is assigned, because the list view is looked up inside
        // the drawer layout.
        initDrawerListView(listener, context);
    }

    private void setCurrentItem(int currentItem) {
        // Positions at or past the row count are ignored: with 3 rows, position 3 leaves the
        // current selection unchanged.
        if (mDrawerListView.getCount() <= currentItem) {
            return;
        }
        mDrawerListView.setSelection(currentItem);
    }

    /**
     * Notifies CursorAdapater to refresh its UI and sets the ListView highlight
     * to the specified position.
     */
    public void refresh() {
        mDrawerCursorAdapter.notifyDataSetChanged();
        setCurrentItem(SharedPreferenceUtils.getHighlightedPosition(mDrawerLayout.getContext()));
    }

    private void initDrawerListView(WeatherLocationItemSelectedListener listener,
            final Context context) {
        mDrawerListView = (ListView)mDrawerLayout.findViewById(R.id.drawer_item_list);
        mDrawerListView.setAdapter(mDrawerCursorAdapter);

        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the listener is notified.
                SharedPreferenceUtils.saveModifiedLocationPosition(context, position);
                listener.onSelectedItem(position);
            }
        });
    }

    public void startDrawerLoader(MainActivity activity) {
        // When a location is tracked, loader id 1 is restarted, which drops any earlier loader
        // with that id and loads fresh data.
        if (SharedPreferenceUtils.isAnyLocationTracked(activity)) {
            AggregateDataLoaderCallbacks aggregateDataLoaderCallbacks =
                    new AggregateDataLoaderCallbacks(activity, activity);
            activity.getLoaderManager().restartLoader(1, null,
                    aggregateDataLoaderCallbacks);
        } else {
            activity.goToSearch();
        }
    }

    /**
     * Receives the zero-based list position of the clicked drawer row.
     */
    public interface WeatherLocationItemSelectedListener {
        void onSelectedItem(int i);
    }

    public boolean isFull(Context context) {
        return SharedPreferenceUtils.isFull(context);
    }

    public boolean isOpen() {
        // Only the drawer on the start edge is checked, while close shuts every drawer in the
        // layout.
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    public void close() {
        mDrawerLayout.closeDrawers();
    }

    public void open() {
        mDrawerLayout.openDrawer(Gravity.START);
    }
}
