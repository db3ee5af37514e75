/*
 * Shows one city's weather page. The fragment reads its city key from its arguments and starts a
 * loader that queries that city's aggregate and forecast cursors. It feeds those cursors to a
 * CardsAdapter in a RecyclerView whose cards respond to touch gestures. The first aggregate row
 * also supplies the extended-forecast URL that opens when the logo image is tapped. A network
 * callback and onResume keep that logo clickable only while a connection is active. A long-press
 * context menu on a detail slot records which slot was pressed, and the chosen item writes the
 * matching condition into default shared preferences under that slot's key.
 */
package com.velnenor.xperiaweather;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionSegment;
import com.velnenor.xperiaweather.views.recycler.reorder.ItemReorderCallback;

public class WeatherFragment extends Fragment {

    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private CardsAdapter mCardsAdapter;

    /**
     * City key read from the arguments in onCreate and passed to the loader; it stays null if the
     * fragment was created without arguments.
     */
    private String mClientId;
    private ImageView mAccuweatherImageView;

    /**
     * Set from the first aggregate row on each finished load; while it is null, tapping the logo
     * does nothing.
     */
    private String mExtendedForecastUrl;

    @Override
    public String toString() {
        return "WeatherFragment: " + System.identityHashCode(this) + ": " + mClientId;
    }

    /**
     * String resource id whose text is the preference key of the slot last long-pressed. It is
     * written in onCreateContextMenu and read in onContextItemSelected, so a menu opened over any
     * other view reuses the earlier slot.
     */
    private int mLongPressedConditionSegment;

    /**
     * Connects the loader started in onActivityCreated to the adapter. mCardsAdapter must already
     * exist, and it does because onCreateView runs before onActivityCreated.
     */
    private LoaderManager.LoaderCallbacks<CardsAdapter.WeatherFragmentCursors> mLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<CardsAdapter.WeatherFragmentCursors>() {
        @Override
        public Loader<CardsAdapter.WeatherFragmentCursors> onCreateLoader(int i, Bundle bundle) {
            return new WeatherFragmentCursorLoader(getContext(), mClientId,
                    PreferenceManager.getDefaultSharedPreferences(getContext()));
        }

        @Override
        public void onLoadFinished(
                Loader<CardsAdapter.WeatherFragmentCursors> loader,
                CardsAdapter.WeatherFragmentCursors weatherFragmentCursors) {
            // The adapter takes the new cursors first, even when they are null, so the cards
            // refresh before the URL is read.
            mCardsAdapter.swapCursor(weatherFragmentCursors);
            if (weatherFragmentCursors != null) {
                Cursor cursor = weatherFragmentCursors.getAggregateCursor();
                // moveToFirst fails on an empty cursor, and in that case the URL from an earlier
                // load is kept.
                if (cursor != null && cursor.moveToFirst()) {
                    mExtendedForecastUrl = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    Utils.getExtendedForecastColumnName(getContext())));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<CardsAdapter.WeatherFragmentCursors> loader) {
            // Drops the cursors so the adapter no longer holds the ones the loader is about to
            // close.
            mCardsAdapter.swapCursor(null);
        }
    };

    /**
     * Stores the city key in the arguments Bundle, so the framework restores it when it recreates
     * the fragment; onCreate reads it back under the same key.
     */
    public static WeatherFragment newInstance(String cityKey) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString("extra_clientId", cityKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mClientId = args.getString("extra_clientId");
        }

        // Register a network callback to be notified of network changes
        // and enable/disable link to accuweather
        mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The callback can fire off the main thread, which is why setLogoClickability checks the
        // looper.
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                setLogoClickability();
            }

            @Override
            public void onLost(Network network) {
                setLogoClickability();
            }
        };
        // An empty NetworkRequest matches every network, so any network appearing or disappearing
        // rechecks the active connection; the matching unregister is in onDestroy.
        mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(),
                mNetworkCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also syncs the logo with the current connection each time the page resumes, without
        // waiting for a callback.
        setLogoClickability();
    }

    private void setLogoClickability() {
        // Online means an active network exists and reports CONNECTED; connecting or disconnected
        // states count as offline.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        final boolean isOnline = networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        // The view is null before onCreateView, so early callbacks are ignored and onResume
        // applies the state later.
        if (mAccuweatherImageView != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (getActivity() != null) {
                    // Off the main thread, the view is only touched through the activity's UI
                    // thread; if the fragment is detached, getActivity is null and the update is
                    // dropped.
                    getActivity().runOnUiThread(
                            () -> mAccuweatherImageView.setClickable(isOnline));
                }
            } else {
                mAccuweatherImageView.setClickable(isOnline);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Id 0 is the only loader here; initLoader reuses an existing loader with that id and
        // redelivers its last result instead of creating a new one.
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the callback stops reaching this fragment
        // once it is destroyed.
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        Context context = getContext();
        if (context != null) {
            WeatherApplication.watch(context, this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather, container, false);

        mAccuweatherImageView = (ImageView) rootView.findViewById(R.id.accuWeatherLink);

        // The tap opens whatever URL the latest load stored; the clickability set by
        // setLogoClickability gates it on connectivity.
        mAccuweatherImageView.setOnClickListener((View v) -> launchAccuweather());

        RecyclerView cardsList = (RecyclerView) rootView
                .findViewById(R.id.weather_fragment_list);
        cardsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        cardsList.setHasFixedSize(true);
        cardsList.setLayoutManager(linearLayoutManager);
        // The adapter starts with no cursors; they arrive through mLoaderCallbacks.
        mCardsAdapter = new CardsAdapter(getActivity(), null, this);
        cardsList.setAdapter(mCardsAdapter);
        // The swipe-refresh layout belongs to the activity's view, not this fragment's, so it is
        // found through getActivity.
        mCardsAdapter.setFreezeView(getActivity().findViewById(
                R.id.activity_main_swipe_refresh_layout));
        // ItemReorderCallback receives the adapter, so touch gestures attached to cardsList act on
        // the adapter's items.
        ItemTouchHelper.Callback callback = new ItemReorderCallback(mCardsAdapter, getContext());
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(cardsList);

        return rootView;
    }

    @Override
    @SuppressWarnings("PMD.NPathComplexity")
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        String text = null;

        // Each of the three detail slots maps to its header label and to the string resource
        // naming its preference key; other views leave the title unset and the last slot
        // unchanged.
        if (v.getId() == R.id.details_position_left) {
            text = getString(R.string.settings_details_position_left);
            mLongPressedConditionSegment = R.string.details_left_position;
        } else if (v.getId() == R.id.details_position_center) {
            text = getString(R.string.settings_details_position_center);
            mLongPressedConditionSegment = R.string.details_center_position;
        } else if (v.getId() == R.id.details_position_right) {
            text = getString(R.string.settings_details_position_right);
            mLongPressedConditionSegment = R.string.details_right_position;
        }

        if (text != null) {
            menu.setHeaderTitle(text);
        }
        // The same detail menu is inflated for every view, with or without a header.
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.detail_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment in the pager; returning false from
        // pages that aren't visible lets the visible one handle the item.
        if (!getUserVisibleHint()) {
            return false;
        }
        ConditionSegment selection;
        switch (item.getItemId()) {
            case R.id.humidity:
                selection = ConditionSegment.HUMIDITY;
                break;
            case R.id.uv_index:
                selection = ConditionSegment.UVINDEX;
                break;
            case R.id.sunset_sunrise:
                selection = ConditionSegment.SUNRISESUNSET;
                break;
            case R.id.wind_speed:
                selection = ConditionSegment.WINDSPEED;
                break;
            case R.id.precipitation:
                selection = ConditionSegment.PRECIPITATION;
                break;
            default:
                // Items outside these five go to the superclass, and no preference is written.
                return super.onContextItemSelected(item);
        }
        // Stores the enum name, for example HUMIDITY for R.id.humidity, under the key of the slot
        // that was long-pressed; apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putString(getString(mLongPressedConditionSegment), selection.name())
                .apply();
        return true;
    }

    public void launchAccuweather() {
        if (mExtendedForecastUrl != null) {
            ChromeCustomTabHelper.getInstance().launchUrl(getContext(), mExtendedForecastUrl,
                    null);
        }
    }

    /**
     * Maps a click source to an analytics action name: 0 to 2 are the three forecast days (1 gives
     * ForecastDay2UrlClicked), -1 is the alert icon, and anything else gives ActionNone.
     */
    public static String getAnalyticsAction(int elementSource) {
        switch (elementSource) {
            case 0: return "ForecastDay1UrlClicked";
            case 1: return "ForecastDay2UrlClicked";
            case 2: return "ForecastDay3UrlClicked";
            case -1: return "AlertIconClicked";
            default: return "ActionNone";
        }
    }
}
