package com.velnenor.xperiaweather.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.xperiaweather.CursorDataAdapter;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

/**
 * The adapter to handle drawer layout.
 */
public class DrawerCursorAdapter extends CursorAdapter implements CursorDataAdapter {
    private static final String TAG = DrawerCursorAdapter.class.getSimpleName();

    private Context mContext;

    private DrawerMediator mDrawerMediator;

    private int mSelectedPosition;

    /**
     * Default constructor.
     *
     * @param context         An instance of drawer activity context.
     * @param cursor          An instance of {@link Cursor} to store available
     *                        location(s).
     * @param drawerMediator  An instance of {@link DrawerMediator} for initiating
     *                        data
     *                        loading when a city is deleted.
     */
    DrawerCursorAdapter(Context context, Cursor cursor, DrawerMediator drawerMediator) {
        // With flags 0 the base class registers no content observer, so mChangeObserver stays
        // null. That is why swapCursor checks it.
        super(context, cursor, 0);
        mDrawerMediator = drawerMediator;
        mContext = context;
        // The stored position is used as is here. The shift for the current location is applied
        // only from notifyDataSetChanged.
        mSelectedPosition = SharedPreferenceUtils.getHighlightedPosition(mContext);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException. It is
            // caught below and the row keeps whatever a recycled view last showed.
            String cityKey = cursor.getString(cursor.getColumnIndexOrThrow("City_Key"));
            String currentTempUnitColumn = Utils.getCurrentTemperatureColumnName(context);

            String cityName = Utils.angliciseLocationNameIfNeeded(cursor);

            double temperature = cursor.getDouble(cursor.getColumnIndexOrThrow(currentTempUnitColumn));
            // The icon code is stored as a number and truncated to int. A value of 0 clears the
            // icon.
            int weatherIconCode = (int)cursor.getDouble(cursor.getColumnIndexOrThrow(
                    "Condition_WeatherIcon"));
            String weatherSummary = cursor.getString(cursor.getColumnIndexOrThrow(
                    "Condition_WeatherText"));

            String alertsUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                    "Alert_MobileLink"));

            // The row flag counts only while prefs still hold the current location. Binding such a
            // row also writes its position and real id to prefs.
            boolean isTrackedCurrentLocation = (cursor.getInt(cursor.getColumnIndexOrThrow(
                    "City_IsCurrentLocation")) == 1);
            if (isTrackedCurrentLocation) {
                isTrackedCurrentLocation = SharedPreferenceUtils.isCurrentLocationInPrefs(context);
            }
            if (isTrackedCurrentLocation) {
                int position = SharedPreferenceUtils.getPositionOfLocationId(context, cityKey);
                SharedPreferenceUtils.saveCurrentLocationPosition(context, position);
                SharedPreferenceUtils.saveCurrentLocationRealId(context, cityKey);
            } else {
                // -1 records that no current location is tracked.
                if (!SharedPreferenceUtils.isCurrentLocationInPrefs(context)) {
                    SharedPreferenceUtils.saveCurrentLocationPosition(context, -1);
                }
                // Fall back to the default city name when the default city has none.
                if (TextUtils.isEmpty(cityName)
                        && cityKey.equals(context.getString(R.string.default_cityid))) {
                    cityName = context.getString(R.string.default_cityname);
                }
            }

            ViewHolder holder = (ViewHolder) view.getTag();

            initLocationNameView(holder.locationName, cityName);

            // Checked separately because a NULL column reads as 0 through getDouble. Without it, a
            // missing value would show as 0° instead of no_value. Math.round rounds half up: 21.5
            // becomes 22 and -2.5 becomes -2.
            if (!cursor.isNull(cursor.getColumnIndexOrThrow(currentTempUnitColumn))) {
                initTemperatureView(holder.temperature, (int)Math.round(temperature));
            } else {
                holder.temperature.setText(context.getString(R.string.no_value));
            }

            if (weatherIconCode != 0) {
                initWeatherIconView(holder.currentCondition, context,
                            weatherIconCode, weatherSummary);
            } else {
                holder.currentCondition.setImageDrawable(null);
                holder.currentCondition.setContentDescription(null);
            }

            initAlertView(holder.alertView, alertsUrl);

            initDeleteView(holder.closeIcon, cursor.getPosition(), cityKey,
                        isTrackedCurrentLocation, context);

            changeItemBackground(view, cursor.getPosition(), context);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * This class is used to make "findViewById" call once.
     */
    private static class ViewHolder {
        TextView locationName;
        TextView temperature;
        ImageView alertView;
        ImageView currentCondition;
        ImageView closeIcon;

        ViewHolder(View view) {
            locationName = view.findViewById(R.id.drawer_city_name);
            temperature = view.findViewById(R.id.drawer_temperature);
            currentCondition = view.findViewById(R.id.drawer_weather_icon);
            alertView = view.findViewById(R.id.drawer_weather_alert_icon);
            closeIcon = view.findViewById(R.id.drawer_close_icon);
        }
    }

    /**
     * Initialize location name text view.
     *
     * @param locationName  Text view to display location card.
     * @param cityName      City name for current selected location.
     */
    private void initLocationNameView(TextView locationName, String cityName) {
        locationName.setText(cityName);
    }

    /**
     * Initialize the temperature text view.
     *
     * @param temperature   Temperature text view.
     * @param temp          Current temperature value.
     */
    private void initTemperatureView(TextView temperature, int temp) {
        temperature.setText(Utils.getTemperatureText(temperature.getContext(), temp, true));
    }

    /**
     * Initialize current weather icon.
     *
     * @param currentCondition  This will display the current weather image.
     * @param ctx               The context for this view.
     * @param weatherIcon       The weather icon code representing the current
     *                          weather.
     * @param weatherText       Content description for the icon.
     */
    private void initWeatherIconView(ImageView currentCondition,
                                     Context ctx, int weatherIcon, String weatherText) {
        int color = ContextCompat.getColor(ctx, R.color.drawer_weather_icon_color);
        setIconColorCompat(color, currentCondition);
        WeatherFactoryAccu weatherFactory = new WeatherFactoryAccu();
        int resId = weatherFactory.createWeatherMapper().getIcon(weatherIcon, WeatherMapper.Effect.FLAT);
        currentCondition.setImageResource(resId);
        currentCondition.setContentDescription(weatherText);
    }

    /**
     * Initialize alert view icon based on the alert link.
     *
     * @param alertView    This will display alert icon view.
     * @param alertsUrl    Alert link code representing active weather alert link.
     */
    private void initAlertView(ImageView alertView, String alertsUrl) {
        if (TextUtils.isEmpty(alertsUrl)) {
            alertView.setVisibility(View.GONE);
            return;
        }
        int alert = R.drawable.ic_weather_alert_icon;
        alertView.setImageResource(alert);
        int color = ContextCompat.getColor(alertView.getContext(),
                R.color.ic_weather_alert_vector_fill_color);
        setIconColorCompat(color, alertView);
        alertView.setVisibility(View.VISIBLE);
    }

    /**
     * Tints the icon with the given color.
     *
     * @param color             Color int we are setting.
     * @param viewInstance      Icon instance to set the color for.
     */
    private static void setIconColorCompat(int color, ImageView viewInstance) {
        viewInstance.setImageTintList(ColorStateList.valueOf(color));
    }

    /**
     * Initialize delete icon view.
     *
     * @param closeIcon    This will display either delete or current location icon.
     * @param position     Item position on the drawer list view.
     * @param cityKey      City key as primary key for each city/location.
     * @param isCurrentLocationTracked Whether this row is the tracked current location.
     * @param ctx          The context for this view.
     */
    private void initDeleteView(ImageView closeIcon, int position, String cityKey,
                                boolean isCurrentLocationTracked, Context ctx) {
        // Now handle delete/current location view.
        int closeResId;
        int color = ContextCompat.getColor(ctx, R.color.secondary_text_icon_color);
        // Only a tracked current location at cursor position 0 gets the location icon instead of a
        // delete button. Any other position gets the clear icon even for that city.
        if (isCurrentLocationTracked && position == 0) {
            closeResId = R.drawable.ic_my_location_nav_drawer;
            closeIcon.setClickable(false);
            closeIcon.setBackground(null);
            closeIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            color = ContextCompat.getColor(closeIcon.getContext(),
                           R.color.local_accent_color_light);
            setIconColorCompat(color, closeIcon);
        } else {
            closeResId = R.drawable.ic_clear;
            closeIcon.setOnClickListener(view -> {
                // The key is read from the view's tag, not from cityKey. A recycled icon therefore
                // deletes whichever city it was most recently bound to, which is the tag set at
                // the end of this method.
                final String cityKeyTag = (String)view.getTag();
                SharedPreferenceUtils.removeLocationKeyFromPrefs(ctx, cityKeyTag);
                SharedPreferences settingsPref = ClientSettings.getSettingsSharedPreference(
                        ctx, cityKeyTag);
                // Clears severeAlert for that city and cancels its notification, using the key as
                // tag and key.hashCode() as id.
                settingsPref.edit().putBoolean("severeAlert", false).apply();
                NotificationHelper.getInstance()
                        .cancel(cityKeyTag, cityKeyTag.hashCode());
                // The drawer reload starts only when the context is a MainActivity.
                if (ctx instanceof MainActivity) {
                    mDrawerMediator.startDrawerLoader((MainActivity)ctx);
                }
            });
            closeIcon.setColorFilter(null);
            closeIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            setIconColorCompat(color, closeIcon);
        }
        closeIcon.setImageResource(closeResId);
        closeIcon.setTag(cityKey);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.drawer_item, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The highlight is recomputed before the base class notifies, so every rebound row
        // compares against the new value.
        mSelectedPosition = getHighlightedLocation();
        super.notifyDataSetChanged();
    }

    /**
     * Finds the current position of the highlighted location in the drawer.
     * During a change of locations it is possible for the Location ID to
     * change, so we must be mindful to check whether the selected location
     * is still in the position assumed.
     *
     * @return The highlighted position of the location assumed or found.
     */
    private int getHighlightedLocation() {
        int position;
        String locationId = SharedPreferenceUtils.getCurrentLocationRealId(mContext);
        position = SharedPreferenceUtils.getPositionOfLocationId(mContext, locationId);
        int assumedPosition = SharedPreferenceUtils.getHighlightedPosition(mContext);
        if (position != -1
                && SharedPreferenceUtils.isCurrentLocationInPrefs(mContext)) {
            if (assumedPosition != 0 && position <= assumedPosition) {
                assumedPosition--;
            }
        }
        return assumedPosition;
    }

    /**
     * Highlights the row at assumedPosition if it is the selected one.
     *
     * @param view               Row view to highlight.
     * @param assumedPosition    Position of the row, compared against the
     *                           selected position.
     * @param ctx                Context of interface.
     */
    private void changeItemBackground(View view, int assumedPosition, Context ctx) {
        // Compared against the cursor position passed from bindView.
        boolean setColor = (mSelectedPosition == assumedPosition);

        view.setBackgroundColor(setColor
                ? ContextCompat.getColor(ctx, R.color.drawer_selected_item)
                : Color.TRANSPARENT);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor is a no-op that returns null, not the cursor.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        // The old cursor is detached but not closed. It is returned to the caller.
        if (oldCursor != null) {
            if (mChangeObserver != null) {
                oldCursor.unregisterContentObserver(mChangeObserver);
            }
            if (mDataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(mDataSetObserver);
            }
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (mChangeObserver != null) {
                newCursor.registerContentObserver(mChangeObserver);
            }
            if (mDataSetObserver != null) {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }
            // Throws IllegalArgumentException if the new cursor lacks "City_Key". By then the
            // cursor is already installed and its observers registered.
            mRowIDColumn = newCursor.getColumnIndexOrThrow("City_Key");
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }
}
