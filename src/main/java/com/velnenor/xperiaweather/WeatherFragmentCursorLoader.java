/*
 * Loads one city's aggregate and forecast cursors off the main thread and keeps the latest pair.
 * It reloads when the content provider signals a change or when any default shared preference
 * changes. loadInBackground builds the pair and attaches a content observer, and deliverResult
 * hands the pair on and closes the one it replaces. The start, stop, cancel and reset callbacks
 * manage the preference listener and close cursors that will never be delivered.
 */
package com.velnenor.xperiaweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.OperationCanceledException;

import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

public class WeatherFragmentCursorLoader extends AsyncTaskLoader<CardsAdapter.WeatherFragmentCursors> {

    /**
     * Shared by every loaded pair; a change reported through it triggers a new load while started,
     * or is remembered until the next start.
     */
    private final Loader.ForceLoadContentObserver mContentObserver =
            new Loader.ForceLoadContentObserver();

    private String mCityKey;
    private CardsAdapter.WeatherFragmentCursors mWeatherCursors;
    private SharedPreferences.OnSharedPreferenceChangeListener mChangeListener;

    private final SharedPreferences mSharedPreferences;

    public WeatherFragmentCursorLoader(Context context, String cityKey, SharedPreferences sharedPreferences) {
        super(context);
        mCityKey = cityKey;
        mSharedPreferences = sharedPreferences;
    }

    @Override
    public CardsAdapter.WeatherFragmentCursors loadInBackground() {
        if (isLoadInBackgroundCanceled()) {
            throw new OperationCanceledException();
        }
        Cursor aggregate = WeatherProviderUtils.getAggregateDataForId(getContext(), mCityKey, null);
        Cursor forecast = WeatherProviderUtils.getForecastDataForId(getContext(), mCityKey, null);
        // Fill the cursor windows while still on the background thread
        if (aggregate != null) {
            aggregate.getCount();
        }
        if (forecast != null) {
            forecast.getCount();
        }
        CardsAdapter.WeatherFragmentCursors cursors = new CardsAdapter.WeatherFragmentCursors(
                aggregate, forecast);
        cursors.registerContentObserver(mContentObserver);
        return cursors;
    }

    @Override
    public void deliverResult(CardsAdapter.WeatherFragmentCursors cursors) {
        // After reset nothing will consume the result, so it is closed here so the cursors aren't
        // leaked.
        if (isReset()) {
            if (cursors != null) {
                cursors.close();
            }
            return;
        }

        CardsAdapter.WeatherFragmentCursors old = mWeatherCursors;
        mWeatherCursors = cursors;

        // While stopped, the pair is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(cursors);
        }

        // At this point we can release the resources associated with 'old'
        // if needed; now that the new result is delivered we know that it
        // is no longer in use.
        if (old != null && old != cursors) {
            if (!old.isClosed()) {
                old.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // The listener is created once per start-reset cycle; onReset unregisters it and sets it
        // to null, so the next start registers again.
        if (mChangeListener == null) {
            mChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    onContentChanged();
                }
            };
            mSharedPreferences.registerOnSharedPreferenceChangeListener(mChangeListener);
        }
        if (mWeatherCursors != null) {
            deliverResult(mWeatherCursors);
        }
        // Reloads if a change arrived while stopped or if nothing has been loaded yet; otherwise
        // the cached pair is enough.
        if (takeContentChanged() || mWeatherCursors == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(CardsAdapter.WeatherFragmentCursors cursors) {
        // A cancelled load's cursors never reach deliverResult, so they are closed here.
        if (cursors != null && !cursors.isClosed()) {
            cursors.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mWeatherCursors != null && !mWeatherCursors.isClosed()) {
            mWeatherCursors.close();
        }
        if (mChangeListener != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mChangeListener);
            mChangeListener = null;
        }
        mWeatherCursors = null;
    }
}
