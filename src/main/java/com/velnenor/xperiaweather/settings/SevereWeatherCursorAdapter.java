/*
 * Binds a cursor of cities to rows, each a label plus a checkbox for that location's severe
 * weather alerts, and drives a master notifications switch supplied through setViews. One
 * listener, shared by the switch and every row checkbox, tells them apart by the view tag: the
 * switch carries the notifications key, each checkbox its location id. bindView reads, and in some
 * cases rewrites, per-location preferences while binding, so binding a row has side effects.
 * setViews must run before the switch can change, because the switch label update reads the root
 * view it stores.
 */
package com.velnenor.xperiaweather.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

/**
 * Custom cursor adapter for application notifications and location list.
 */
public class SevereWeatherCursorAdapter extends CursorAdapter {

    /**
     * Mirrors the stored show-list setting; decides whether every row label and checkbox is
     * enabled, and is flipped by the master switch.
     */
    private boolean mEnableList;


    /** Save widget views. */
    private View mRootView;

    /**
     * Shared by the master switch and all row checkboxes; the branch taken depends on the tag of
     * the view that fired.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener;

    /**
     * Location id used in place of the cursor key for the current-location row, so that row's
     * checkbox tag and alert preferences use this id.
     */
    private String mMyLocationId;

    private WeatherApplicationSettings mSettings;

    /**
     * Caches the row's two child views; newView stores it as the row view's tag and bindView reads
     * it back instead of searching again.
     */
    private static class ViewHolder {

        TextView cityNameLabel;
        CheckBox cityNameCheckbox;

        public ViewHolder(View view) {
            cityNameLabel = (TextView) view.findViewById(R.id.city_name_preference);
            cityNameCheckbox = (CheckBox) view.findViewById(R.id.checkbox_preference);
        }
    }

    public SevereWeatherCursorAdapter(final Context context, Cursor cursor) {
        super(context, cursor, 0);
        mSettings = new WeatherApplicationSettings(context);
        // Initial list state comes from stored settings, so rows bound before any switch change
        // use the saved value.
        mEnableList = mSettings.showNotificationAlertLocationList();

        mMyLocationId = "0";
        mCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String locationId = (String) buttonView.getTag();
                // The master switch is tagged with the notifications key in setViews; any other
                // tag is a location id from a row checkbox.
                if(locationId.equals(context.getString(R.string.notifications_key))) {
                    // Turning the switch off clears alerts for every tracked location, and for
                    // mMyLocationId, before the list is disabled.
                    if(!isChecked) {
                        clearAllLocationAlerts(context);
                    }
                    mEnableList = isChecked;
                    setTextViewLabel(isChecked, context);
                    mSettings.setShowNotificationAlertLocationList(isChecked);
                    // Rebinding all rows makes their labels and checkboxes pick up the new
                    // mEnableList.
                    SevereWeatherCursorAdapter.this.notifyDataSetChanged();
                } else {

                    SharedPreferences prefForLocation = ClientSettings
                            .getSettingsSharedPreference(context, locationId);
                    // The second flag is true only for the current-location row while it is being
                    // checked; any other row passes false.
                    Utils.insertValuesToAlertPreferences(
                            prefForLocation, isChecked, locationId.equals(mMyLocationId)
                            && isChecked, false);

                    Utils.removeAlertNotification(context, locationId);
                }
            }
        };
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.notification_location, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        boolean isItCurrentLocation = false;

        // Example: a row with City_IsCurrentLocation 1 is treated as current location only if the
        // stored preferences also say so; a row with 0 never is.
        if (cursor.getInt(cursor.getColumnIndexOrThrow("City_IsCurrentLocation")) == 1) {
            isItCurrentLocation = SharedPreferenceUtils
                    .isCurrentLocationInPrefs(context);
        }

        String locationId = cursor.getString(cursor.getColumnIndexOrThrow("City_Key"));
        boolean isChecked = true;

        SharedPreferences prefForLocation = ClientSettings
                .getSettingsSharedPreference(context, locationId);

        boolean severeAlertPref = prefForLocation.getBoolean(
                "severeAlert", false);

        String name = "";
        if (isItCurrentLocation) {
            name = context.getString(R.string.current_location);
            // Any alert stored under the city's own key is turned off and its notification
            // cancelled, with stay_checked set on that key, because the row's state is kept under
            // mMyLocationId instead.
            if (prefForLocation.getBoolean("severeAlert", false)) {
                SharedPreferences.Editor editor = prefForLocation.edit();
                editor.putBoolean("severeAlert", false);
                editor.putBoolean("stay_checked", true);
                editor.apply();
                // The notification is addressed by the location id as tag and its hashCode as id.
                NotificationHelper.getInstance().cancel(locationId, locationId.hashCode());
            }

            prefForLocation = ClientSettings.getSettingsSharedPreference(
                    context, mMyLocationId);

            boolean myLocationSevereAlert = prefForLocation.getBoolean("severeAlert", false);
            locationId = mMyLocationId;
            // first_launch defaults to true, so when the key has never been written the
            // current-location alert is switched on and the checkbox stays checked.
            boolean isAppFirstLaunch = prefForLocation.getBoolean(
                    "first_launch", true);
            if (prefForLocation.getBoolean("stay_checked", false)
                    || isAppFirstLaunch) {
                /* On the first launch of the application, or when the alert has to stay checked,
                 * enable the severe weather alert for current location.
                 * */
                Utils.insertValuesToAlertPreferences(prefForLocation, true, true, isAppFirstLaunch);

            } else {
                isChecked = myLocationSevereAlert;
            }
        } else {
            // A location marked stay_checked has its alert preferences rewritten as enabled each
            // time the row is bound.
            if (prefForLocation.getBoolean("stay_checked", false)) {
                Utils.insertValuesToAlertPreferences(prefForLocation, true, false, false);
                severeAlertPref = true;
            }
            // The checkbox state uses the stored severeAlert, or true when the preferences were
            // just rewritten as enabled in this call.
            isChecked = severeAlertPref;
        }

        if (!isItCurrentLocation) {
            name = Utils.angliciseLocationNameIfNeeded(cursor);

            // When no display name is available, only the configured default city id falls back to
            // the default city name; other ids keep the empty label.
            if (TextUtils.isEmpty(name) && locationId.equals(context
                    .getString(R.string.default_cityid))) {
                name = context.getString(R.string.default_cityname);
            }
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        initNameView(holder.cityNameLabel, name);
        // For the current-location row this passes mMyLocationId, so toggling it updates the
        // preferences under that id.
        initCheckbox(holder.cityNameCheckbox, locationId, isChecked);
    }

    private void initNameView(TextView cityname, String name) {
        cityname.setText(name);
        cityname.setEnabled(mEnableList);
    }

    private void initCheckbox(CheckBox cityCheckbox, String id, boolean isChecked) {
        // The tag is the location id the shared listener reads when this checkbox changes.
        cityCheckbox.setOnCheckedChangeListener(null);
        cityCheckbox.setTag(id);
        cityCheckbox.setChecked(isChecked);
        cityCheckbox.setOnCheckedChangeListener(mCheckListener);
        cityCheckbox.setEnabled(mEnableList);
    }

    /**
     * update off/on label for the Switch button.
     * @param enable switch is enable or disable.
     */
    private void setTextViewLabel(boolean enable, Context context) {
        // mRootView is set only in setViews, so the master switch must not fire before that call.
        TextView setOnOff = (TextView) mRootView.findViewById(R.id.switch_text);
        if (enable) {
            setOnOff.setText(context.getResources().getString(R.string.switch_state_on));
        } else {
            setOnOff.setText(context.getResources().getString(R.string.switch_state_off));
        }
    }

     /**
     * clear all the notification for location alert from the Preference
     * make all the checkboxes false
     *
     */
    private void clearAllLocationAlerts(Context context) {
        Utils.clearLocationAlert(context,mMyLocationId);
        // Tracked positions run from 1 up to and including the tracked count; mMyLocationId is
        // cleared separately above.
        for (int position = 1; position <= SharedPreferenceUtils
                .getTotalTrackedLocations(context); position++) {
            String locationId = SharedPreferenceUtils
                    .getLocationIdAtPosition(context, position);
            Utils.clearLocationAlert(context,locationId);
        }
    }

    /**
     * Swaps in a new cursor, using the city key column as the row id column,
     * and returns the old cursor.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor returns null rather than that cursor, so a caller that
        // closes the returned cursor does not close the one still in use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
            if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
            if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
            // Row ids come from the City_Key column; a cursor without it throws here.
            mRowIDColumn = newCursor.getColumnIndexOrThrow("City_Key");
            mDataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            // With no cursor, the row id column is -1 and the data is marked invalid until a new
            // cursor arrives.
            mRowIDColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    /**
     * Set the root view holding the notifications switch and bind the switch.
     * @param rootView view containing the switch widget.
     * @param context for SwitchWidget.
     */
    public void setViews(View rootView, Context context) {
        mRootView = rootView;

        Switch notificationSwitch =  (Switch) rootView.findViewById(R.id.switch_widget);
        notificationSwitch.setTag(context.getString(R.string.notifications_key));
        // Tag and checked state are set before the listener is attached, so this initial
        // setChecked does not run the clear-alerts path.
        notificationSwitch.setChecked(mSettings.showNotificationAlertLocationList());
        notificationSwitch.setOnCheckedChangeListener(mCheckListener);
        // The on or off label is set once here; later changes update it from the listener.
        setTextViewLabel(notificationSwitch.isChecked(), context);
    }

}
