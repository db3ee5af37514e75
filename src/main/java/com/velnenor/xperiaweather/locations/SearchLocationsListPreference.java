/*
 * A preference fragment for choosing a weather location: the action-bar search view drives a
 * cursor loader on the weather provider's search URI, and the results go to the host activity
 * through SearchLocationsCallback. The list itself shows "My Location" followed by recently chosen
 * cities kept in a private shared-preferences file. Typing schedules a delayed autocomplete
 * search, and submitting runs a precise search behind a progress dialog. Tapping a row records it
 * as recent and, when connected, stores the city, links it to a launching widget and finishes with
 * its key. The host must be both a SearchLocationsCallback and a SearchLocationsActivity, because
 * the code casts it to each.
 */
package com.velnenor.xperiaweather.locations;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.WeatherApplication;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.settings.ApplicationSettings;
import com.velnenor.xperiaweather.settings.CtaDataConsentActivity;
import com.velnenor.xperiaweather.settings.CtaUtils;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;
import com.velnenor.xperiaweather.utils.ServiceUtils;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchLocationsListPreference extends PreferenceFragmentCompat {

    private Activity mActivity;
    /**
     * Query text and expanded state restored from a saved bundle, or the first-launch defaults;
     * onPrepareOptionsMenu and setupSearchView apply them once the menu exists.
     */
    private String mSavedStateSearchText;
    private boolean mSavedStateMenuExpanded;
    private SearchView mSearchView;
    private MenuItem mMenuItem;
    /**
     * Name of the shared-preferences file holding recent slots as "recentId", "recentName" and
     * "recentTimestamp" keys with suffix 0 up to the resource limit minus one.
     */
    private static final String RECENT_LOCATION_SHAREDPREFERENCES =
            SearchLocationsListPreference.class.getName() + ":RecentCity";
    private Handler mHandler;
    /**
     * True when the latest search came from typing; it picks the loader's selection arguments and
     * whether a progress dialog is shown or hidden.
     */
    private boolean mAutocompleteSearch;
    private ApplicationSettings mApplicationSettings;

    private final LoaderManager.LoaderCallbacks<Cursor> mSearchLoaderListener
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        // A reset loader reports a cancelled, empty result to the host.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            ((SearchLocationsCallback) mActivity).finishWithListAsResult(Activity.RESULT_CANCELED, null);
            hideProgress();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor citiesCursor) {
            // A null cursor sends nothing to the host, but the progress dialog is still hidden.
            if (citiesCursor != null) {
                ((SearchLocationsCallback) mActivity)
                        .finishWithListAsResult(Activity.RESULT_OK, citiesCursor);
            }
            hideProgress();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            showProgress();
            // The selection itself is null, so the provider gets the term plus either null for
            // autocomplete or the "precise_search" marker.
            String[] selectionArgs = { mTerm,
                    mAutocompleteSearch ? null : "precise_search"
            };
            return new CursorLoader(mActivity, WeatherProviderContract.Uris.SEARCH, null, null, selectionArgs, null);
        }
    };

    /**
     * Trimmed term of the last search started, which onCreateLoader reads and the query listeners
     * compare against to skip repeats.
     */
    private String mTerm;

    /**
     * Called on every resume, so the list starts from a fresh empty screen and the analytics event
     * fires each time.
     */
    private void initPreferenceScreen() {
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(mActivity);
        setPreferenceScreen(prefScreen);
        GoogleAnalyticsUtils.pushEvent("Search", "ActionOpenClicked");
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Preferences are added in onResume
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mListItems = new ArrayList<>();

        mHandler = new Handler();

        if (savedInstanceState != null) {
            mSavedStateSearchText = savedInstanceState.getString("search");
            mSavedStateMenuExpanded = savedInstanceState.getBoolean("menu_expanded");
        } else {
            // First launch starts with an empty query and the search view expanded.
            mSavedStateSearchText = "";
            mSavedStateMenuExpanded = true;

            // When the CTA package is installed and consent is missing, the search view stays
            // collapsed and the consent screen opens with request code 2, and onActivityResult
            // expands it on RESULT_OK.
            if (CtaUtils.isCtaPackageInstalled(mActivity.getApplicationContext()) &&
                    !getApplicationSettings().isCtaDataAllowed()) {
                mSavedStateMenuExpanded = false;
                startActivityForResult(new Intent(mActivity, CtaDataConsentActivity.class), 2);
            }
        }

        setHasOptionsMenu(true);

        // Launched for "My Location", the fragment tries to finish straight away with key "0" and
        // an empty title.
        if (mActivity.getIntent().getBooleanExtra("com.velnenor.WidgetUtils.EXTRA_MY_LOCATION", false)) {
            finishWithResultIfConnected("0");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_actionbar, menu);

        mMenuItem = menu.findItem(R.id.menu_search);
        if (mMenuItem != null) {
            mSearchView = (SearchView) mMenuItem.getActionView();
            setupSearchView();
        }
    }

    /**
     * Only called right after inflation with a non-null mMenuItem, which the expand and collapse
     * calls rely on.
     */
    private void setupSearchView() {
        if (mSearchView != null) {
            mSearchView.setInputType(EditorInfo.TYPE_CLASS_TEXT
                    | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
            mSearchView.setQueryHint(getString(R.string.search_city));
            if (mSavedStateMenuExpanded) {
                mMenuItem.expandActionView();
            } else {
                mMenuItem.collapseActionView();
            }

            // Clears focus in the "My Location" case so the search field does not grab input.
            if (mActivity.getIntent().getBooleanExtra("com.velnenor.WidgetUtils.EXTRA_MY_LOCATION", false)) {
                mSearchView.clearFocus();
            }
        }
    }

    private boolean queryTextSubmit(String query) {
        String term;
        // When offline, submitting reports RESULT_OK with a null list instead of searching.
        if (isDisconnected()) {
            ((SearchLocationsCallback) mActivity).finishWithListAsResult(Activity.RESULT_OK, null);
            return true;
        }

        // An empty submission starts nothing but is still consumed.
        if (!TextUtils.isEmpty(query)) {
            term = query;
            restartSearchLoader(term, false);
        }
        return true;
    }

    /**
     * Debounces typing: each change drops every pending post on mHandler, so only text that stays
     * put for 700 ms is searched; typing "Lon" then "Lond" within that time searches only "Lond".
     * Returning false leaves the SearchView's own handling in place.
     */
    private boolean queryTextChange(final String query) {
        boolean consumeEvent = false;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Used only during tests, in order to avoid auto completing
        if (((SearchLocationsActivity) mActivity).isAutoCompleteDisabledForTest()) {
            return false;
        }

        // Empty text, or no connection, clears the results at once by reporting a null list.
        if (!TextUtils.isEmpty(query) && !isDisconnected()) {
            mHandler.postDelayed(() -> restartSearchLoader(query, true), 700);
        } else {
            ((SearchLocationsCallback) mActivity).finishWithListAsResult(Activity.RESULT_OK, null);
        }

        return consumeEvent;
    }

    /**
     * The term and mode are stored before the restart because onCreateLoader reads these fields
     * instead of loader arguments; " Paris " becomes "Paris". Restarting loader 1 replaces any
     * search still running.
     */
    private void restartSearchLoader(String term, boolean autoCompleteSearch) {
        mTerm = term.trim();
        mAutocompleteSearch = autoCompleteSearch;
        if (isAdded()) {
            getLoaderManager().restartLoader(1, null, mSearchLoaderListener);
        }
        // Dismisses any progress dialog already attached under its tag.
        SearchLocationsProgressDialog.hide(getFragmentManager());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Listeners are set here, after the search view exists; saved text is put back without
        // submitting it.
        if (mSearchView != null) {
            // Set the enabled alpha on the search view icon
            if (mMenuItem != null) {
                Drawable searchDrawable = mMenuItem.getIcon();
                if (searchDrawable != null) {
                    searchDrawable.setAlpha(getResources().getInteger(R.integer.search_view_alpha_enabled));
                }
            }
            mSearchView.setQuery(mSavedStateSearchText, false);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Skip a precise search that was already run for the same term
                    if (query.equals(mTerm) && !mAutocompleteSearch) {
                        return true;
                    }

                    return queryTextSubmit(query);
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Text equal to the last searched term starts no new search.
                    if (query.equals(mTerm)) {
                        return false;
                    }

                    return queryTextChange(query);
                }
            });

            // With restored text, initLoader reuses loader 1 if it is still there, or else creates
            // it, so results come back after recreation.
            if (!TextUtils.isEmpty(mSavedStateSearchText)) {
                getLoaderManager().initLoader(1, null, mSearchLoaderListener);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The row's key is the city key ("0" for My Location) and its title is the displayed text;
        // updateRecentLocations ignores "0", so that row is never stored as recent.
        hideKeyboard();
        String key = preference.getKey();
        String title = preference.getTitle().toString();
        updateRecentLocations(mActivity, title, key);
        finishWithResultIfConnected(key, title);
        return false;
    }

    private void hideKeyboard() {
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm
                    = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when the activity's check fails, since that check shows a toast instead. From a
     * widget, the widget is linked to "0" or to the city key. A city other than the current
     * location's real id is inserted into the provider and its key saved before the activity
     * finishes with the client id. For the current location, tracking is enabled and the activity
     * is not finished on this branch.
     */
    private void finishWithResultIfConnected(String key, String title) {
        Intent intent = new Intent();
        String cityKey = Utils.getActualCityKey(key);
        boolean isMyCurrentLocation = cityKey.equals("0");

        if (((SearchLocationsActivity) mActivity).checkIsConnectedOrShowToast()) {

            // if start from widget
            int appWidgetId;
            if ((appWidgetId = getAppWidgetId()) != AppWidgetManager.INVALID_APPWIDGET_ID) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                WidgetUtils.saveWidgetClientIdInPreferences(mActivity, appWidgetId,
                        isMyCurrentLocation ? "0" : cityKey,
                        isMyCurrentLocation, true);
            }

            if (!isMyCurrentLocation) {
                intent.putExtra("com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID", cityKey);

                if (!cityKey.equals(SharedPreferenceUtils.getCurrentLocationRealId(getContext()))) {

                    ContentValues cv = new ContentValues();
                    cv.put("City_Key", cityKey);

                    // City name is the part of the title before the slash
                    int slash = title.indexOf("/");
                    cv.put("City_LocalizedName", slash < 0 ? "" : title.substring(0, slash).trim());
                    WeatherProviderUtils.insertCityData(mActivity, cv);
                    SharedPreferenceUtils.insertLocationKeyToPrefs(mActivity, cityKey);
                }
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            } else {
                WeatherProviderUtils.enableTracking(mActivity, 1, null);
            }
        }
    }

    /**
     * Passes an empty title.
     */
    private void finishWithResultIfConnected(String key) {
        finishWithResultIfConnected(key, "");
    }

    private int getAppWidgetId() {
        // Returns INVALID_APPWIDGET_ID when the activity was not started from a widget.
        return mActivity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up recent entries written while the fragment was hidden.
        initPreferenceScreen();
        populateLocationList();
    }

    @Override
    public void onStop() {
        // Sets a cancelled result each time the fragment stops.
        mActivity.setResult(Activity.RESULT_CANCELED);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Up both pops the back stack and finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            final FragmentManager manager = getFragmentManager();
            manager.popBackStack();
            mActivity.finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WeatherApplication.watch(mActivity, this);
    }

    /**
     * Rows as (city key, title) pairs: ("0", My Location) first, then recents newest first.
     */
    private ArrayList<Pair<String, String>> mListItems;

    private void populateLocationList() {
        updateList();

        PreferenceScreen prefScreen = getPreferenceScreen();
        prefScreen.removeAll();

        // Each pair's second element becomes the title and its first element the key.
        for (int position = 0; position < mListItems.size(); position++) {
            createLocationToList(prefScreen, mListItems.get(position).second,
                    mListItems.get(position).first);
        }
    }

    private void createLocationToList(PreferenceScreen prefScreen, String title, String key) {
        prefScreen.addPreference(new LocationPreference(mActivity, title, key));
    }

    /**
     * Builds "Name / Region"; for example name "Paris", country "France" and area "IDF" give
     * "Paris / France (IDF)". With no name only the region is returned.
     */
    public String getFullLocationText(ContentValues cv) {
        String text = "";

        if (!TextUtils.isEmpty(cv.getAsString("City_LocalizedName"))) {
            text += cv.getAsString("City_LocalizedName") + " / ";
        }
        text += getRegionText(cv);
        return text;
    }

    /**
     * Country, then the administrative area in parentheses; with no country the result begins with
     * a space, for example " (IDF)", and with neither it is empty.
     */
    public String getRegionText(ContentValues cv) {
        String text = "";

        if (!TextUtils.isEmpty(cv.getAsString("City_Country_LocalizedName"))) {
            text += cv.getAsString("City_Country_LocalizedName");
        }

        if (!TextUtils.isEmpty(cv.getAsString("City_AdministrativeArea_LocalizedName"))) {
            text += " ("
                    + cv.getAsString("City_AdministrativeArea_LocalizedName")
                    + ")";
        }
        return text;
    }

    public void updateRecentWeatherLocations(Context context, ContentValues weatherData) {
        updateRecentLocations(context, getFullLocationText(weatherData),
                weatherData.getAsString("City_Key"));
    }

    /**
     * Picks a slot by scanning from 0: the first empty slot or the first one holding the same key
     * wins, and otherwise the oldest timestamp is overwritten. With slots A(100), B(50) and C(200)
     * and limit 3, a new key replaces slot 1. Because of "<=", a slot with no timestamp (read as
     * MAX_VALUE) can still be chosen, and ties go to the later slot. Writes are applied
     * asynchronously.
     */
    private static void updateRecentLocations(Context context, String name, String key) {
        if ("0".equals(key)) {
            return;
        }

        int maxNumOfEntries = getMaxNumberOfRecent(context);
        int oldestKey = -1;
        long oldestTime = Long.MAX_VALUE;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                RECENT_LOCATION_SHAREDPREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Map<String,?> all = sharedPreferences.getAll();

        // go through all slots for recent locations
        // until it finds a empty slot or a location match.
        for (int i = 0; i < maxNumOfEntries; i++) {
            String recentKey = (String) all.get("recentId" + i);
            if (recentKey == null) {
                // empty slot, insert the new one
                oldestKey = i;
                break;
            }

            if (isSame(recentKey, key)) {
                // found an old entry, update this one
                oldestKey = i;
                break;
            }

            // look at timestamp to see if it's the oldest entry
            long timestamp
                    = sharedPreferences.getLong("recentTimestamp" + i, Long.MAX_VALUE);

            if (timestamp <= oldestTime) {
                oldestTime = timestamp;
                oldestKey = i;
            }
        }
        editor.putString("recentId" + oldestKey, key);
        editor.putString("recentName" + oldestKey, name);
        editor.putLong("recentTimestamp" + oldestKey, System.currentTimeMillis());
        editor.apply();
    }

    private static int getMaxNumberOfRecent(Context context) {
        // The number of slots comes from a resource, so stored slots above a lowered limit are no
        // longer read.
        return context.getResources().getInteger(R.integer.drawer_list_size_limit);
    }

    /**
     * Method to compare the recent list ids.
     * @return Whether the old and new keys are same
     */
    private static boolean isSame(String recentKey, String newKey) {
        return recentKey.equals(newKey)
            || ServiceUtils.removeOldPrefix(recentKey).equals(newKey);
    }

    /**
     * Reads slots until the first empty id. A slot with an id but no name or timestamp is skipped,
     * yet scanning continues. Entries are sorted newest first, so timestamps 100, 300 and 200 list
     * as 300, 200, 100, after the fixed My Location row.
     */
    private void updateList() {

        int maxItems = getMaxNumberOfRecent(mActivity);
        SharedPreferences sp = mActivity.getSharedPreferences(RECENT_LOCATION_SHAREDPREFERENCES,
                Context.MODE_PRIVATE);
        List<Pair<Long, Pair<String, String>>> recentList = new ArrayList<>();

        for (int i = 0; i < maxItems; i++) {

            String id = sp.getString("recentId" + i, null);
            if (id == null) {
                break; // stop at first empty row
            }
            String name = sp.getString("recentName" + i, null);
            long time = sp.getLong("recentTimestamp" + i, -1);
            if (name != null && name.length() != 0 && time != -1) {
                recentList.add(new Pair<>(time, new Pair<>(id, name)));
            }
        }

        Collections.sort(recentList, (lhs, rhs) -> Long.compare(rhs.first, lhs.first));

        mListItems.clear();

        // first item is always the "My Location"
        mListItems.add(new Pair<>("0", getString(R.string.my_current_location)));

        for (Pair<Long, Pair<String, String>> p : recentList) {
            mListItems.add(p.second);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved if the menu was never created.
        if (mSearchView != null && mMenuItem != null) {
            outState.putString("search", mSearchView.getQuery().toString());
            outState.putBoolean("menu_expanded", mMenuItem.isActionViewExpanded());
        }
        super.onSaveInstanceState(outState);
    }

    private boolean isDisconnected() {
        return !((SearchLocationsActivity) mActivity).isConnected();
    }

    /**
     * Valid only once the options menu has created mSearchView.
     */
    public boolean isSearchQueryEmpty() {
        return mSearchView.getQuery().length() == 0;
    }

    /**
     * Created lazily on first use and then reused.
     */
    private ApplicationSettings getApplicationSettings() {
        if (mApplicationSettings == null) {
            mApplicationSettings = new WeatherApplicationSettings(mActivity);
        }
        return mApplicationSettings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                // Request 1 accepted: stores the current-location city "0" and passes the returned
                // data on as this activity's result.
                if (resultCode == Activity.RESULT_OK) {
                    Utils.insertCityToDatabase(mActivity, "0");
                    mActivity.setResult(Activity.RESULT_OK, data);
                    mActivity.finish();
                }
                break;
            }
            case 2: {
                // Request 2 is the consent screen; once granted, the search view is expanded.
                if (resultCode == Activity.RESULT_OK) {
                    mMenuItem.expandActionView();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only precise searches show a dialog, and never while the activity is finishing or destroyed,
     * when fragment transactions would not be wanted.
     */
    private void showProgress() {
        // don't display progress dialog for an autocomplete search
        if (!mAutocompleteSearch
                && (!mActivity.isDestroyed() && !mActivity.isFinishing())) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", mActivity.getResources().getString(R.string.searching));
            SearchLocationsProgressDialog.show(getFragmentManager(), bundle);
        }
    }

    private void hideProgress() {
        // Uses the same test as showProgress, so an autocomplete result leaves a precise search's
        // dialog alone.
        if (!mAutocompleteSearch
                && (!mActivity.isDestroyed() && !mActivity.isFinishing())) {
            SearchLocationsProgressDialog.hide(getFragmentManager());
        }
    }

    /**
     * One list row, whose key is read back by onPreferenceTreeClick.
     */
    private static class LocationPreference extends Preference {
        private LocationPreference(Context context, String title, String key) {
            super(context);
            setLayoutResource(R.layout.location_preference_item);
            setTitle(title);
            setKey(key);
        }
    }
}
