/*
 * Runs the location search screen. It hosts a recent-searches fragment and an autocomplete list.
 * The fragment reports query results through finishWithListAsResult, which shows the matches or
 * hides the list and shows a toast chosen by connectivity. Tapping a match while online inserts
 * the city data and location key, records the recent search, and returns the city key (and, in the
 * widget flow, the widget id) as the activity result. The result stays RESULT_CANCELED unless a
 * selection sets it.
 */
package com.velnenor.xperiaweather.locations;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.ServiceProviderHelper;
import com.velnenor.xperiaweather.utils.ServiceProviderHelperFactory;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.WidgetUtils;

public class SearchLocationsActivity extends AppCompatActivity implements SearchLocationsCallback {

    private SearchLocationsListPreference mRecentSearchesList;

    private Context mContext;
    private ServiceProviderHelper mServiceProviderHelper;
    private boolean mIsAutoCompleteDisabled;

    private ListView mAutoCompleteList; // to show the relevant locations
    private Cursor mCursor;
    private SearchLocationsCursorAdapter mSearchCursorAdapter;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backing out, or finishing early, therefore reports no selection.
        setResult(RESULT_CANCELED); // set the return value

        mContext = getApplicationContext();

        // A full location list makes the screen show a toast and finish.
        if (SharedPreferenceUtils.isFull(mContext)) {
            showToast(this, R.string.toast_drawer_list_full);
            finish();
        }

        Utils.setLightNavigationBar(this, getWindow());

        setContentView(R.layout.search_locations_layout);

        mAutoCompleteList = (ListView)findViewById(R.id.auto_listview);

        CustomToolbar toolbar = (CustomToolbar)findViewById(R.id.tb_toolbarsearch);
        // The activity is handed to the toolbar so that collapsing its action view finishes this
        // screen.
        toolbar.setAppCompatActivity(this);
        setSupportActionBar(toolbar);

        FragmentManager fm = this.getSupportFragmentManager();

        /*
         * Add the recent searches fragment unless it has already been retained
         */
        if (fm.findFragmentById(R.id.SearchLocationsContainer) == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            mRecentSearchesList = new SearchLocationsListPreference();
            transaction.add(R.id.SearchLocationsContainer, mRecentSearchesList);
            transaction.commit();
        }
        // On a recreated activity the field is still null while the restored fragment exists, so
        // it is fetched from the container.
        if (mRecentSearchesList == null) {
            mRecentSearchesList = (SearchLocationsListPreference)fm
                    .findFragmentById(R.id.SearchLocationsContainer);
        }

        // For Location Autocomplete Search
        mServiceProviderHelper = ServiceProviderHelperFactory.createHelper(SearchLocationsActivity.this);
        mSearchCursorAdapter = new SearchLocationsCursorAdapter(this, null);
        mAutoCompleteList.setAdapter(mSearchCursorAdapter);
    }

    // Interface method
    @Override
    public void finishWithListAsResult(int resultCode, Cursor cursorSearchLocations) {
        // Any result code other than OK clears the adapter's cursor.
        if (resultCode == RESULT_OK) {

            // if search query is empty, clear autocomplete view
            if (mRecentSearchesList.isSearchQueryEmpty()) {
                mAutoCompleteList.setVisibility(View.GONE);
                return;
            }

            // if there is no result, clear autocomplete view and notify the user about lack of net connection or no results
            if (cursorSearchLocations == null || cursorSearchLocations.getCount() == 0) {
                if (isConnected()) {
                    showToast(this, R.string.not_found);
                } else {
                    showToast(this, R.string.no_connection);
                }
                mAutoCompleteList.setVisibility(View.GONE);
            } else {
                // Cancelling the toast removes any stale message once results arrive.
                cancelToast();
                updateAutoCompleteSearchListView(cursorSearchLocations);
            }
        } else {
            mSearchCursorAdapter.swapCursor(null);
        }
    }

    public void finishWithItemAsResult(int position) {

        // Checking the bounds of given index
        if (position < 0 || position >= mCursor.getCount()) {
            return;
        }

        if (mRecentSearchesList != null) {
            ContentValues cv = new ContentValues();
            // The cursor was already moved to the tapped row by insertCityToDatabase, so this
            // reads that row.
            DatabaseUtils.cursorRowToContentValues(mCursor, cv);
            // A row without City_Key finishes with RESULT_CANCELED, and when the fragment is null
            // the result set earlier is kept.
            if (cv.getAsString("City_Key") != null) {

                // Remember the selected location among the recent searches
                mRecentSearchesList.updateRecentWeatherLocations(mContext, cv);

                // Send the selected location back to the caller
                Intent intent = new Intent();
                String actualCityKey = Utils.getActualCityKey(cv.getAsString("City_Key"));
                intent.putExtra("com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID",
                        actualCityKey);
                int appWidgetId = getAppWidgetId();
                // The widget id is present only when the caller supplied one, and in that case the
                // key is also stored in the widget preferences.
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            appWidgetId);
                    WidgetUtils.saveWidgetClientIdInPreferences(SearchLocationsActivity.this,
                            appWidgetId, actualCityKey, true, true);
                }
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED); // set the return value
            }
        }
        finish();
    }

    private int getAppWidgetId() {
        // Returns INVALID_APPWIDGET_ID when the launching intent has no widget extra.
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    private void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public void showToast(Activity activity, int resId) {
        // Cancelling first keeps at most one toast on screen.
        cancelToast();
        mToast = Toast.makeText(activity, resId, Toast.LENGTH_LONG);
        Point size = new Point();
        WindowManager wm = activity.getWindowManager();
        if (wm != null) {
            if (wm.getDefaultDisplay() != null) {
                activity.getWindowManager().getDefaultDisplay().getSize(size);
                // The toast is centred and then raised by a sixth of the display height: a display
                // 1920 px tall gives a y offset of -320.
                mToast.setGravity(Gravity.CENTER, 0, - size.y / 6);
            }
        }
        mToast.show();
    }

    /**
     * Shows the searched locations in the autocomplete list and handles selection of one of them.
     *
     * @param c - cursor holding the searched locations
     */
    private void updateAutoCompleteSearchListView(Cursor c) {
        if (mAutoCompleteList == null) {
            return;
        }
        // The adapter and mCursor then hold the same cursor for the bounds check and the row read.
        mSearchCursorAdapter.swapCursor(c);
        mCursor = c;

        mAutoCompleteList.setVisibility(View.VISIBLE);
        // The listener is replaced on every update and captures this update's cursor.
        mAutoCompleteList.setOnItemClickListener((parent, view, position, id) -> {
            // When offline, a tap only shows a toast and the screen stays open.
            if (checkIsConnectedOrShowToast()) {
                insertCityToDatabase(c, position);
                finishWithItemAsResult(position);
            }
        });
    }

    private void insertCityToDatabase(Cursor c, int position) {
        ContentValues cv = new ContentValues();
        c.moveToPosition(position);
        DatabaseUtils.cursorRowToContentValues(c, cv);
        // The row is tagged as added through search.
        cv.put("City_Added_Through",
                fetchers.Utils.LocationInsert.SEARCH.toString());
        String cityKey = c.getString(c.getColumnIndexOrThrow("City_Key"));

        String actualCityKey = com.velnenor.xperiaweather.utils.Utils.getActualCityKey(cityKey);
        // The City_Key column is overwritten only when getActualCityKey maps the key to a
        // different value.
        if (!cityKey.equals(actualCityKey)) {
            cv.put("City_Key", actualCityKey);
        }

        // City data is not inserted again when the key matches the current location's real id, but
        // the key is still added to preferences.
        if (!actualCityKey.equals(SharedPreferenceUtils.getCurrentLocationRealId(getBaseContext()))) {
            WeatherProviderUtils.insertCityData(mContext, cv);
        }

        SharedPreferenceUtils.insertLocationKeyToPrefs(this, actualCityKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment's own requests (the consent screen) are handed on to it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // For request code 1, city "0" is inserted, and "0" is returned as the client id when
            // the caller sent no data. Other results leave the screen open.
            if (requestCode == 1) {

                // Facilitates insert of location data for a particular locationKey
                Utils.insertCityToDatabase(mContext, "0");

                if (data == null) {
                    data = new Intent();
                    data.putExtra("com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID", "0");
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
        // Whatever the result code, the launching widget, if there is one, gets an update
        // broadcast.
        if (getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetUtils.broadcastUpdatesToWidgets(
                    mContext,
                    new int[] {
                        getAppWidgetId()
                    }, true, false);
        }
    }

    public boolean isConnected() {
        // Connectivity comes from the service provider helper created in onCreate.
        return mServiceProviderHelper.isDataConnectionAvailable();
    }

    public boolean checkIsConnectedOrShowToast() {
        if (isConnected()) {
            return true;
        } else {
            showToast(this, R.string.no_connection);
            return false;
        }
    }

    public boolean isAutoCompleteDisabledForTest() {
        return mIsAutoCompleteDisabled;
    }

}
