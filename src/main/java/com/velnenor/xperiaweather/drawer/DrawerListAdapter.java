/*
 * Backs the navigation drawer's list of weather locations: an in-memory linked list of
 * WeatherLocationItem rows is filled from a PersistentDataProvider or through addItemsToList,
 * drawn by getView, and shrunk when a row's close icon is tapped. Every add and every removal goes
 * through notifyListChanged, which gives the ListChangeListener a read-only view of the list and
 * the affected client id, and then redraws the rows. A removal also clears that row's severe-alert
 * setting. It then uses the stored severe-alert flags and the my location row at the head of the
 * list to decide whether to cancel the removed location's alert notification.
 */
package com.velnenor.xperiaweather.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
    private static final String TAG = "DrawerListAdapter";

    /**
     * Shared by the close icon of every row that is not a my location row. It finds its row
     * through the position that updateCloseIcon stores in the icon's tag, switches off that item's
     * severeAlert setting and then removes the row.
     */
    private final View.OnClickListener mRemoveItemClickListener;
    private final ListChangeListener mListChangeListener;
    private final PersistentDataProvider mDataProvider;
    /**
     * List order is display order. A newly added my location item is put at index 0, which
     * removeMyLocation and the head-of-list checks in removeItemFromList depend on.
     */
    private final LinkedList<WeatherLocationItem> mWeatherLocationItemList;
    private final LayoutInflater mInflater;
    /**
     * Read from R.integer.drawer_list_size_limit. Only isFull consults it; adding items never
     * checks it.
     */
    private final int mMaxNumberOfFavorites;

    /**
     * -1 means no row is highlighted. setSelection sets it and getView compares it with each row's
     * position.
     */
    private int mSelectedPosition = -1;

    /**
     * Source of the saved locations that refreshList loads.
     */
    public interface PersistentDataProvider {
        List<WeatherLocationItem> readWeatherLocationItems();
    }

    /**
     * Called by notifyListChanged after each change and before the rows are redrawn. itemId is the
     * removed item's client id, or null after additions.
     */
    public interface ListChangeListener {
        void onListUpdated(List<WeatherLocationItem> itemList, String itemId);
    }

    public DrawerListAdapter(final Context context,
            ListChangeListener listChangeListener,
            PersistentDataProvider dataProvider) {
        mListChangeListener = listChangeListener;
        mDataProvider = dataProvider;
        mMaxNumberOfFavorites = context.getResources().getInteger(R.integer.drawer_list_size_limit);

        mWeatherLocationItemList = new LinkedList<>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRemoveItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position written by updateCloseIcon during the last getView
                // for this icon.
                int position = (int) v.getTag();
                WeatherLocationItem item = mWeatherLocationItemList.get(position);
                SharedPreferences sharedPreferences = ServiceUtils
                        .getSettingsSharedPreference(context, item.getClientId());
                sharedPreferences.edit().putBoolean("severeAlert", false).apply();
                removeItemFromList(context, position);
            }
        };
    }

    /**
     * Linear scan that matches on client id only. addItemsToList changes the list while it loops,
     * so items added earlier in the same batch already count as present and a repeated id within
     * one batch is skipped.
     */
    private boolean hasItemWithId(LinkedList<WeatherLocationItem> weatherLocationItemList,
            String clientId) {
        for (WeatherLocationItem weatherLocationItem : weatherLocationItemList) {
            if (weatherLocationItem.getClientId().equals(clientId)) {
                return true;
            }
        }

        return false;
    }

    private static void initCityName(View v, WeatherLocationItem item) {
        TextView cityName = (TextView) v.findViewById(R.id.drawer_city_name);
        String city = item.getCity();
        // Text is set in both branches, so a recycled row never keeps the previous row's city.
        if (!TextUtils.isEmpty(city)) {
            cityName.setText(city);
        } else {
            cityName.setText("");
        }
    }

    private static void initTemperature(View v, CurrentCondition currentCondition, int textColor) {
        TextView temperature = (TextView) v.findViewById(R.id.drawer_temperature);
        // Integer.MIN_VALUE is handed to Utils.getTemperatureText whenever there is no current
        // condition, for example before a successful update.
        int temperatureValue = Integer.MIN_VALUE;
        if (currentCondition != null) {
            temperatureValue = currentCondition.getTemperature();
        }

        String temperatureText = Utils.getTemperatureText(v.getContext(),
                temperatureValue, true);
        temperature.setText(temperatureText);
    }

    private static void initWeatherAlert(View view, WeatherLocationItem item, int color) {
        WeatherSet set = item.getWeatherSet();
        ImageView weatherAlert = (ImageView) view
                .findViewById(R.id.drawer_weather_alert_icon);
        // Hidden when there is no weather set or no alert. The icon tint is a fixed alert color
        // from resources, not the passed-in color.
        if (set == null) {
            weatherAlert.setVisibility(View.GONE);
            return;
        }

        if (set.hasWeatherAlert()) {
            weatherAlert.setImageResource(R.drawable.ic_weather_alert_icon);
            setIconColorCompat(
                    ContextCompat.getColor(view.getContext(),
                            R.color.ic_weather_alert_vector_fill_color),
                    weatherAlert);

            weatherAlert.setVisibility(View.VISIBLE);
        } else {
            weatherAlert.setVisibility(View.GONE);
        }
    }

    private static void initWeatherIcon(View view, CurrentCondition currentCondition, int color) {
        ImageView weatherIcon = (ImageView) view.findViewById(R.id.drawer_weather_icon);
        String weatherIconContentDescription = "";
        // -1 marks "no icon". It stays -1 without a current condition, and the check below also
        // catches a mapper result of -1.
        int weatherIconResource = -1;
        if (currentCondition != null) {
            weatherIconResource = new WeatherFactoryAccu().createWeatherMapper()
                    .getIcon(currentCondition.getWeatherType(), WeatherMapper.Effect.FLAT);
            weatherIconContentDescription = currentCondition.getWeatherText();
        }
        setIconColorCompat(color, weatherIcon);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // weather data is missing.
        if (weatherIconResource == -1) {
            weatherIcon.setVisibility(View.INVISIBLE);
        } else {
            weatherIcon.setImageResource(weatherIconResource);
            weatherIcon.setContentDescription(weatherIconContentDescription);
            weatherIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel case 1: the removed row is the my location row, the current-location severe-alert
     * flag is on, and the removed location's own flag is off.
     */
    private boolean notificationRemovalFirstCondition(WeatherLocationItem weatherLocationItem,
            boolean isCurrentLocationWeatherAlarm, boolean isRemovedWeatherAlarm) {
        return weatherLocationItem.isUseMyLocation() && isCurrentLocationWeatherAlarm
                && !isRemovedWeatherAlarm;
    }

    /**
     * Cancel case 2: the removed location is the one the head my location row resolves to, the
     * removed row is not itself a my location row, and the current-location flag is off.
     */
    private boolean notificationRemovalSecondCondition(String clientId,
            WeatherLocationItem weatherLocationItem,
            boolean isCurrentLocationWeatherAlarm, String expectedId) {
        return !TextUtils.isEmpty(expectedId)
                && clientId.equals(expectedId)
                && !weatherLocationItem.isUseMyLocation() && !isCurrentLocationWeatherAlarm;
    }

    /**
     * Cancel case 3 groups as A || (B && C), because && binds tighter than ||. It is true when the
     * head my location row resolves to a different location, or when the removed row is not my
     * location and no head location id is known.
     */
    private boolean notificationRemovalThirdCondition(WeatherLocationItem weatherLocationItem,
            String currentExpectedId, String clientId) {
        return (!TextUtils.isEmpty(currentExpectedId)
                && !currentExpectedId.equals(clientId))
                || (!weatherLocationItem.isUseMyLocation())
                && TextUtils.isEmpty(currentExpectedId);
    }

    /**
     * Out-of-range positions are ignored. Otherwise the method removes the row, notifies
     * listeners, then decides whether to cancel the removed location's alert notification.
     */
    private void removeItemFromList(Context context, int position) {
        if (position >= mWeatherLocationItemList.size() || position < 0) {
            return;
        }
        WeatherLocationItem weatherLocationItem = mWeatherLocationItemList.get(position);
        if (weatherLocationItem != null) {
            mWeatherLocationItemList.remove(position);
            // Listeners hear about the removal before any notification checks, even when those
            // checks return early.
            notifyListChanged(weatherLocationItem.getClientId());

            // Without a location id from the weather set there is no notification key, so nothing
            // is cancelled.
            if (weatherLocationItem.getWeatherSet() == null
                    || weatherLocationItem.getWeatherSet().getLocation() == null
                    || TextUtils.isEmpty(weatherLocationItem.getWeatherSet().getLocation().getId())) {
                return;
            }

            // The notification is keyed by the weather set's location id, with that string's
            // hashCode as its number. Both calls to cancel use this pair.
            String clientId = weatherLocationItem.getWeatherSet().getLocation().getId();
            // Settings stored under the "current_location_client_id" key hold the my location
            // row's severeAlert flag.
            SharedPreferences currentLocationPrefs = ServiceUtils.getSettingsSharedPreference(
                    context, "current_location_client_id");
            boolean isRemovedItemNotificationActivated = ServiceUtils
                    .getSettingsSharedPreference(context, clientId)
                    .getBoolean("severeAlert", false);
            boolean isCurrentLocationNotificationActivated = currentLocationPrefs
                    .getBoolean("severeAlert", false);

            // When no rows remain, the removed location's notification is cancelled without
            // consulting the flags.
            if (mWeatherLocationItemList.isEmpty()) {
                NotificationHelper.getInstance()
                        .cancel(clientId, clientId.hashCode());
                return;
            }
            boolean isFirstLocationCurrentLocation = mWeatherLocationItemList.getFirst()
                    .isUseMyLocation();

            // Stays empty unless the remaining head row is a my location row with a resolved
            // location. The three conditions treat empty as "no known current location".
            String currentExpectedId = "";
            if (isFirstLocationCurrentLocation) {
                WeatherLocationItem firstItem = mWeatherLocationItemList.get(0);
                if (firstItem.getWeatherSet() != null
                        && firstItem.getWeatherSet().getLocation() != null) {
                    currentExpectedId = firstItem.getWeatherSet().getLocation().getId();
                }
            }

            // Example: remove a normal row whose location id equals the head my location row's id.
            // With the current-location flag off, case 2 matches and the notification is
            // cancelled. With the flag on, case 1 fails (the row is not my location), case 2 fails
            // (the flag is on) and case 3 fails (the ids match), so the notification stays.
            if (notificationRemovalFirstCondition(weatherLocationItem,
                    isCurrentLocationNotificationActivated, isRemovedItemNotificationActivated)
                    || notificationRemovalSecondCondition(clientId, weatherLocationItem,
                    isCurrentLocationNotificationActivated, currentExpectedId) ||
                    notificationRemovalThirdCondition(weatherLocationItem,
                            currentExpectedId, clientId)) {
                NotificationHelper.getInstance().cancel(clientId, clientId.hashCode());
            }
        }
    }

    @SuppressLint("NewApi")
    private static void setIconColorCompat(int color, ImageView icon) {
        icon.setImageTintList(ColorStateList.valueOf(color));
    }

    /**
     * Also stores the row position in the tag that mRemoveItemClickListener reads.
     */
    private void updateCloseIcon(View view, WeatherLocationItem item,
            int position, int defaultColor) {
        ImageView closeIcon = (ImageView) view.findViewById(R.id.drawer_close_icon);
        int resource;

        // The my location row cannot be removed from here. Its icon shows whether the location
        // provider is enabled, does not take clicks and is hidden from accessibility services.
        if (item.isUseMyLocation()) {
            resource = item.isLocationProviderEnabled()
                    ? R.drawable.ic_my_location_nav_drawer
                    : R.drawable.ic_my_location_disabled_nav_drawer;
            closeIcon.setClickable(false);
            closeIcon.setBackground(null);
            closeIcon.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            setIconColorCompat(ContextCompat.getColor(closeIcon.getContext(),
                    R.color.local_accent_color_light), closeIcon);
        } else {
            resource = R.drawable.ic_clear;
            // Other rows get the shared removal listener. Any color filter is cleared before the
            // tint is applied.
            closeIcon.setOnClickListener(mRemoveItemClickListener);
            closeIcon.setColorFilter(null);
            closeIcon.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            setIconColorCompat(defaultColor, closeIcon);
        }

        closeIcon.setImageResource(resource);
        // Reset on every bind, because list views reuse row views across positions.
        closeIcon.setTag(position);
    }

    /**
     * Adds items to the list. Items whose client id already exists are ignored.
     *
     * @param weatherLocationItemArray The item(s) to add to the list. A single item is appended
     * unless it is the my location item; otherwise items are put at the front of the list.
     */
    public void addItemsToList(WeatherLocationItem... weatherLocationItemArray) {
        // Duplicates are detected by client id. In a batch of more than one, new items go to the
        // front in their given order, after a my location item. Example: adding [A, B, C] to [X]
        // gives [A, B, C, X]. Listeners are notified once, with a null id.
        boolean listUpdated = false;
        boolean moreThanOneItemToBeAdded = weatherLocationItemArray.length > 1;
        int insertIndex = 0;
        for (WeatherLocationItem weatherLocationItem : weatherLocationItemArray) {
            if (!hasItemWithId(mWeatherLocationItemList, weatherLocationItem.getClientId())) {
                if (weatherLocationItem.isUseMyLocation()) {
                    mWeatherLocationItemList.addFirst(weatherLocationItem);
                    // Advancing insertIndex keeps later batch items behind the new my location
                    // row. Example: adding [A, M, B] to [X], where M is a my location item, puts A
                    // at 0, then M at the front, then B at index 2, giving [M, A, B, X].
                    insertIndex++;
                } else if (moreThanOneItemToBeAdded) {
                    mWeatherLocationItemList.add(insertIndex++, weatherLocationItem);
                } else {
                    mWeatherLocationItemList.addLast(weatherLocationItem);
                }
                listUpdated = true;
            }
        }

        if (listUpdated) {
            notifyListChanged(null);
        }
    }

    public List<WeatherLocationItem> getAdapterWeatherLocationItems() {
        // Read-only view backed by the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(mWeatherLocationItemList);
    }

    @Override
    public int getCount() {
        return mWeatherLocationItemList.size();
    }

    @Override
    public WeatherLocationItem getItem(int position) {
        // A position at or past the end logs an error and returns null, which getView and
        // removeMyLocation treat as "no row".
        if (position < getCount()) {
            return mWeatherLocationItemList.get(position);
        } else {
            Log.e(TAG, "Position " + position + " does not exist in list");
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    public int getPositionForWeatherLocationItem(WeatherLocationItem item) {
        // Uses WeatherLocationItem.equals. Any my location item therefore finds the first my
        // location row, and other items match on client id and city name. Returns -1 if there is
        // no match.
        return mWeatherLocationItemList.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates a new row only when there is no recycled view to reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.drawer_item, parent, false);
        }

        WeatherLocationItem item = getItem(position);
        if (item != null) {
            boolean isSelected = mSelectedPosition == position;

            initCityName(view, item);

            CurrentCondition currentCondition = null;
            WeatherSet set = item.getWeatherSet();
            if (set != null) {
                // A zero last-update-success value leaves currentCondition null, so the
                // temperature and icon are drawn as if no data existed.
                if (set.getLastUpdateSuccess() != 0) {
                    currentCondition = set.getCurrentCondition();
                }
            }

            Context context = view.getContext();
            int textColor = ContextCompat.getColor(context,
                    R.color.secondary_text_icon_color);
            int iconColor = ContextCompat.getColor(context,
                    R.color.drawer_weather_icon_color);
            // The highlight comes from mSelectedPosition, so a new selection appears only when the
            // rows are redrawn.
            view.setBackgroundColor(isSelected
                    ? ContextCompat.getColor(context, R.color.drawer_selected_item)
                    : Color.TRANSPARENT);
            initTemperature(view, currentCondition, textColor);
            initWeatherIcon(view, currentCondition, iconColor);
            initWeatherAlert(view, item, textColor);
            updateCloseIcon(view, item, position, textColor);
        }

        return view;
    }

    /**
     * Returns the first row with this client id, or null if none matches.
     */
    public WeatherLocationItem getWeatherLocationItemForClientId(String id) {
        for (WeatherLocationItem weatherLocationItem : mWeatherLocationItemList) {
            if (weatherLocationItem.getClientId().equals(id)) {
                return weatherLocationItem;
            }
        }
        return null;
    }

    /**
     * True once the row count reaches the resource limit. Callers must check this themselves,
     * because addItemsToList does not.
     */
    public boolean isFull() {
        return getCount() >= mMaxNumberOfFavorites;
    }

    public void notifyListChanged(String itemId) {
        // Listeners receive the read-only view, so they see the list after the change but cannot
        // modify it.
        mListChangeListener.onListUpdated(getAdapterWeatherLocationItems(), itemId);
        notifyDataSetChanged();
    }

    public void refreshList() {
        // Only adds rows. Items missing from storage are not removed from the list here.
        final List<WeatherLocationItem> weatherLocationItemList = mDataProvider
                .readWeatherLocationItems();
        // Goes through addItemsToList, so stored items already present are skipped. With more than
        // one item, new ones land at the front in stored order.
        addItemsToList(weatherLocationItemList.toArray(new WeatherLocationItem[weatherLocationItemList.size()]));
    }

    public void removeMyLocation(Context context) {
        // Only the head row is checked, because a my location item is placed first when added. On
        // an empty list getItem returns null and nothing is removed.
        WeatherLocationItem myLocationItem = getItem(0);
        if (myLocationItem != null && myLocationItem.isUseMyLocation()) {
            removeItemFromList(context, 0);
        }
    }

    /**
     * Only records the position. The caller must trigger a redraw, for example through
     * notifyDataSetChanged, for the highlight to move.
     */
    public void setSelection(int position) {
        mSelectedPosition = position;
    }
}
