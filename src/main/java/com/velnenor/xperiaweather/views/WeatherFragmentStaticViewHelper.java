/*
 * Keeps the weather screen's toolbar title and background image in step with a
 * WeatherFragmentStaticModel. applyModel stores the model and sizes and sets the city title,
 * adding a location pin when needed. It then schedules a background change through a Handler and
 * rebuilds the options menu so the alert icon follows the model. WeatherMapper picks the
 * background from the icon, the daytime flag and a winter flag. The image is loaded through a
 * small LRU cache and cross-faded from the previous one. The stored model is shared state read by
 * every later refresh, click and delayed update.
 */
package com.velnenor.xperiaweather.views;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;
import com.velnenor.xperiaweather.utils.CompatUtils;
import com.velnenor.xperiaweather.utils.Utils;

/**
 * A helper class responsible for setting static views across the WeatherFragment.
 */
public class WeatherFragmentStaticViewHelper {

    /**
     * Delay in milliseconds before a scheduled background change runs; a newer model applied
     * within this time replaces the pending change.
     */
    private static final int BG_ANIMATION_DELAYED_TIME = 250;
    /**
     * Length of the cross-fade in milliseconds.
     */
    private static final int BG_ANIMATION_TIME = 400;
    private final BackgroundCache mBackgroundCache = new BackgroundCache();
    private final Activity mActivity;
    private final TextView mCityNameView;
    private final ImageView mBackgroundView;
    private final Handler mHandler = new Handler();
    /**
     * Kept in one field so removeCallbacks can match it; a new method reference made on each call
     * would not be found.
     */
    private final Runnable updateBackgroundRunnable = this::updateBackground;
    /**
     * Null until the first applyModel, and every method that reads it does nothing while it is
     * null.
     */
    private WeatherFragmentStaticModel mModel;
    private final WeatherMapper mWeatherMapper;

    public WeatherFragmentStaticViewHelper(Activity activity, View view, WeatherMapper weatherMapper) {
        mActivity = activity;
        mWeatherMapper = weatherMapper;
        mCityNameView = (TextView) view.findViewById(R.id.action_bar_current_city_title);
        mBackgroundView = (ImageView) view.findViewById(R.id.background);
    }

    /**
     * Binds a model to all of the fragment views
     */
    public void applyModel(WeatherFragmentStaticModel model, boolean permissionSet) {
        mModel = model;
        updateCityName(permissionSet);
        updateBackgroundDelayed();
        updateWeatherAlertIcon();
    }

    /**
     * Refresh weather views.
     */
    public void refresh(boolean permissionSet) {
        // Reapplies the stored model with the new permission flag, which only changes which pin
        // icon is chosen.
        if (mModel == null) {
            return;
        }
        applyModel(mModel, permissionSet);
    }

    public void onTrimMemory(int level) {
        // TRIM_MEMORY_MODERATE and higher levels empty the cache. Lower levels halve it, so 3
        // cached entries are trimmed to 1.
        boolean evictAll = level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE;
        cleanBackgroundCache(evictAll);
    }

    public boolean isAlertIconVisible() {
        return mModel != null && mModel.hasAlert();
    }

    public void onAlertIconClicked() {
        if (mModel != null && mModel.hasAlert()) {
            ChromeCustomTabHelper.getInstance().launchUrl(mActivity, mModel.getAlertUrl(), null);
        }
    }

    private void updateWeatherAlertIcon() {
        // Rebuilding the options menu is how the alert icon picks up the new model, through
        // isAlertIconVisible.
        mActivity.invalidateOptionsMenu();
    }

    private void updateCityName(boolean permissionSet) {
        if (mModel == null) {
            return;
        }
        Resources resources = mActivity.getResources();
        String cityName = mModel.getCityName();
        // An empty or null name gets the default string, but keeps the previous text size, pin and
        // padding.
        if (!TextUtils.isEmpty(cityName)) {
            int fontSizeRes = getFontSizeRes(mModel.isCurrentLocation(), cityName);
            mCityNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(fontSizeRes));
            updateToolsBarTitleEndMargin(fontSizeRes, mModel.isCurrentLocation(), permissionSet);
            mCityNameView.setText(cityName);
        } else {
            mCityNameView.setText(resources.getString(R.string.default_cityname));
        }
    }

    /**
     * Measures the name at headline size, adds the pin width for the current location, and
     * compares the total with the screen width minus two action bar heights. For example, a 1080
     * px screen with a 168 px action bar leaves 744 px. A 700 px name with no pin keeps headline
     * size. Adding a 60 px pin makes it 760 px, so it drops to subhead size.
     */
    private int getFontSizeRes(boolean currentLocation, String cityName) {
        Resources res = mActivity.getResources();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(res.getDimension(R.dimen.text_size_headline_material));
        int firstWidth = (int) textPaint.measureText(cityName);
        int totalWidth = currentLocation ? firstWidth + getTotalDefaultIconSize() : firstWidth;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float actionBarHeight;

        TypedValue tv = new TypedValue();
        // Falls back to navigation_bar_height when the theme does not resolve actionBarSize.
        if (mActivity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    res.getDisplayMetrics());
        } else {
            //or default to navigation bar height
            actionBarHeight = res.getDimensionPixelSize(R.dimen.navigation_bar_height);
        }

        if (size.x - 2 * actionBarHeight > totalWidth) {
            return R.dimen.text_size_headline_material;
        } else {
            return R.dimen.text_size_subhead_material;
        }
    }

    private void updateToolsBarTitleEndMargin(int fontSizeRes, boolean currentLocation,
            boolean permissionSet) {
        if (currentLocation) {
            addLocationPinIconAndCenterTitle(fontSizeRes, permissionSet);
        } else {
            // Clearing the pin and padding is needed because the same TextView may have shown a
            // current-location city before.
            mCityNameView.setCompoundDrawablesRelative(null, null, null, null);
            mCityNameView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    private void addLocationPinIconAndCenterTitle(int fontSizeRes, boolean permissionSet) {

        int iconResourceId = permissionSet ? R.drawable.ic_my_location :
                R.drawable.ic_my_location_disabled;
        Drawable drawable = CompatUtils.getVectorDrawable(mActivity, iconResourceId);

        // If the vector cannot be loaded, no new pin is set, and any pin set earlier stays in
        // place.
        if (drawable != null) {
            // The pin edge is the font size minus a reduction. For example, a 60 px font with a 12
            // px reduction gives square bounds of 48 px.
            int iconSize = (int) mActivity.getResources().getDimension(fontSizeRes) - (int)
                    mActivity.getResources().getDimension(R.dimen
                            .toolbar_title_icon_size_reduction);
            drawable.setBounds(0, 0, iconSize, iconSize);
            mCityNameView.setCompoundDrawablesRelative(drawable, null, null, null);
            mCityNameView.setCompoundDrawablePadding((int) mActivity.getResources()
                    .getDimension(R.dimen.location_icon_padding));
        }
    }

    /**
     * Width allowed for the pin while measuring: headline size minus the reduction plus
     * toolbar_title_icon_padding. It always uses headline size, even when the title later drops to
     * subhead.
     */
    private int getTotalDefaultIconSize() {
        return (int) mActivity.getResources().getDimension(R.dimen.text_size_headline_material) -
                (int) mActivity.getResources().getDimension(R.dimen
                        .toolbar_title_icon_size_reduction) +
                (int) mActivity.getResources().getDimension(R.dimen.toolbar_title_icon_padding);
    }

    /**
     * Cancels any delayed backgrounds changes.
     */
    public void cancelBackgroundAnimation() {
        // Stops a queued updateBackground from running later; cached drawables are kept.
        mHandler.removeCallbacks(updateBackgroundRunnable);
    }

    private void cleanBackgroundCache(boolean evictAll) {
        if (evictAll) {
            mBackgroundCache.evictAll();
        } else {
            // Integer division means a cache holding 1 entry is trimmed to 0.
            mBackgroundCache.trimToSize(mBackgroundCache.size() / 2);
        }
    }

    private void updateBackground() {
        if (mModel == null) {
            return;
        }
        boolean isWinter = Utils.isWinter(mActivity, mModel.getAverageTemperature());
        int newBackgroundDrawableId = mWeatherMapper.getBackgroundDrawableId(
                mModel.getAccuWeatherIconId(), mModel.isDaytime(), isWinter);
        //use icon 1 as default if no background integer is found
        if (newBackgroundDrawableId == -1) {
            // The fallback result is not checked for -1 again, so icon 1 must map to a background
            // for every daytime and winter combination.
            newBackgroundDrawableId = mWeatherMapper
                    .getBackgroundDrawableId(1, mModel.isDaytime(), isWinter);
        }
        // The tag records the id of the drawable on display; a view with no tag is treated as
        // showing id 1.
        int currentBackgroundDrawableId =
                mBackgroundView.getTag() != null ? (Integer) mBackgroundView.getTag() : 1;
        Log.v(WeatherFragmentStaticViewHelper.class.getSimpleName(),
                "Updating background image from " + currentBackgroundDrawableId
                        + " to "
                        + newBackgroundDrawableId);
        // Comparing ids avoids restarting the fade when a model with the same background is
        // applied again.
        if (newBackgroundDrawableId != currentBackgroundDrawableId) {
            mBackgroundView.setTag(newBackgroundDrawableId);
            startBackgroundTransition(mBackgroundView.getDrawable(),
                    mBackgroundCache.get(newBackgroundDrawableId));
        }
    }

    private void updateBackgroundDelayed() {
        mHandler.removeCallbacks(updateBackgroundRunnable);
        mHandler.postDelayed(updateBackgroundRunnable, BG_ANIMATION_DELAYED_TIME);
    }

    private void startBackgroundTransition(Drawable oldDrawable, Drawable newDrawable) {
        // With no current image, the new one is set directly. Otherwise a TransitionDrawable fades
        // from old to new, and an earlier TransitionDrawable still on display becomes its first
        // layer.
        if (oldDrawable != null) {
            TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] { oldDrawable, newDrawable });
            mBackgroundView.setImageDrawable(td);
            td.startTransition(BG_ANIMATION_TIME);
        } else {
            mBackgroundView.setImageDrawable(newDrawable);
        }
    }

    /**
     * Holds at most four drawables, because sizeOf is not overridden and so each entry counts as
     * one. On a miss, it creates the drawable from the resource id through ContextCompat.
     */
    public class BackgroundCache extends LruCache<Integer, Drawable> {

        BackgroundCache() {
            super(4);
        }

        @Override
        protected Drawable create(Integer key) {
            return ContextCompat.getDrawable(mActivity, key);
        }
    }
}
