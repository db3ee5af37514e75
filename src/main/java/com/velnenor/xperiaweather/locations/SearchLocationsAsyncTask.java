package com.velnenor.xperiaweather.locations;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velnenor.weatherservice.forecast.AbstractWeatherBroker;
import com.velnenor.weatherservice.forecast.DataNotFoundException;
import com.velnenor.weatherservice.forecast.WeatherBroker;
import com.velnenor.weatherservice.forecast.WeatherLocation;
import com.velnenor.weatherservice.utils.TemperatureUnit;
import com.velnenor.xperiaweather.R;

import java.util.ArrayList;

/**
 * Runs a location text search off the UI thread and hands the list to the callback. A progress
 * dialog is shown only for non-autocomplete searches.
 */
class SearchLocationsAsyncTask extends AsyncTask<String, Void, ArrayList<WeatherLocation>> {
    private final FragmentActivity mActivity;

    private final SearchLocationsCallback mSearchLocationCallback;

    private final AbstractWeatherBroker mWeatherBroker;

    private boolean mIsAutoCompleteSearch = false;

    /**
     * Instantiates a new task to search for locations with the user specified text. The constructor
     * takes a weather broker (a default one is created when null) and a parameter to manage
     * whether a progress dialog should be shown.
     * 
     * @param activity A reference to FragmentActivity, usually it is the activity where the
     *            fragment is currently added to.
     * @param callback A reference to SearchLocationsCallback in order to give the search results
     *            back to the activity or fragment
     * @param weatherBroker A reference to AbstractWeatherBroker which manages the weather service
     *            instance.
     * @param isAutoCompleteSearch true for an autocomplete search, in which case no progress
     *            dialog is shown
     */
    public SearchLocationsAsyncTask(FragmentActivity activity,
            SearchLocationsCallback callback, AbstractWeatherBroker weatherBroker,
            boolean isAutoCompleteSearch) {

        mActivity = activity;
        mSearchLocationCallback = callback;
        // A null broker is replaced by a WeatherBroker built from the activity, so mWeatherBroker
        // is never null.
        mWeatherBroker = (weatherBroker == null) ? new WeatherBroker(mActivity) : weatherBroker;
        mIsAutoCompleteSearch = isAutoCompleteSearch;
    }

    /**
     * Retrieve the progress dialog from the activity by the tag name if any.
     * 
     * @return the progress dialog, or null if none is shown
     */
    private SearchLocationsProgressDialog getLocationDialogFragment() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        return (SearchLocationsProgressDialog) fragmentManager
                .findFragmentByTag("TextSearch");
    }

    /**
     * Hide and cancel a progress dialog from the activity fragment manager
     */
    private void hideProgress() {
        // Autocomplete searches never show the dialog, so there is nothing to dismiss. A destroyed
        // or finishing activity's fragment manager is left alone.
        if (mIsAutoCompleteSearch || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        SearchLocationsProgressDialog dialogFragment = getLocationDialogFragment();
        if (dialogFragment != null) {
            // The result can arrive after the activity has saved its state, and a plain dismiss
            // would throw then.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Render a progress dialog from the activity fragment manager to notify the user while a text
     * search is on going
     */
    private void showProgress() {
        if (mIsAutoCompleteSearch || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("Message", mActivity.getResources()
                .getString(R.string.searching));
        SearchLocationsProgressDialog progressDialogFragment = SearchLocationsProgressDialog
                .newInstance();
        progressDialogFragment.setArguments(args);
        // This tag must match the one in getLocationDialogFragment, or hideProgress will not find
        // the dialog.
        progressDialogFragment.show(mActivity.getSupportFragmentManager(),
                "TextSearch");
    }

    @Override
    protected ArrayList<WeatherLocation> doInBackground(String... params) {

        // Only the first parameter is used. Missing, null or empty text returns null without
        // querying the broker.
        String text = (params != null && params.length > 0) ? params[0] : null;
        if (text != null && text.length() != 0) {
            try {
                mWeatherBroker.setTemperatureUnit(TemperatureUnit.IMPERIAL);
                return mWeatherBroker.getLocations(mActivity.getResources(), text,
                        mIsAutoCompleteSearch);
            } catch (DataNotFoundException e) {
                // A search with no data gives null, the same as empty text, and still reaches
                // onPostExecute as RESULT_OK.
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onCancelled(ArrayList<WeatherLocation> result) {
        hideProgress();
        // The connection is closed only on cancel, not after a normal finish.
        mWeatherBroker.closeConnection();
        // A cancelled search always reports null, even if doInBackground produced a list.
        mSearchLocationCallback.finishWithListAsResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onPostExecute(ArrayList<WeatherLocation> locations) {
        hideProgress();
        // The list may be null even though the result code is RESULT_OK.
        mSearchLocationCallback.finishWithListAsResult(Activity.RESULT_OK, locations);
    }

    @Override
    protected void onPreExecute() {
        showProgress();
    }

}
