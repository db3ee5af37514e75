/*
 * Maps widget ids to city ids in a private SharedPreferences file named after WidgetProvider,
 * using keys of the form "widgetId_<appWidgetId>", and tells the widget providers to refresh by
 * broadcast whenever a mapping is written or dropped. Widget ids are sorted by asking
 * AppWidgetManager which ids belong to the weather, clock-and-weather or legacy provider, and
 * every such query yields an empty array while the user is still locked. Backgrounds are built in
 * several steps: load a drawable, optionally crop it to its top half, then scale it against the
 * widget size, the real screen size and the summed element heights. The result is pushed into
 * RemoteViews together with the saved transparency. A second path picks the clock-and-weather
 * layout from the widget sizes, the orientation and whether an alarm is set.
 */
package com.velnenor.xperiaweather.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.UserManagerCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.TintContextWrapper;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities belonging to the widgets.
 */
public class WidgetUtils {
    /**
     * The tag for logging.
     */
    private static final String TAG = "WidgetUtils";

    /**
     * Enum for the positions in the widget size array.
     */
    public enum WidthHeight {
        /**
         * Enum value for the current width.
         */
        CURRENT_WIDTH,

        /**
         * Enum value for the current height.
         */
        CURRENT_HEIGHT,

        /**
         * Enum value for the requested width.
         */
        REQUESTED_WIDTH,

        /**
         * Enum value for the requested height.
         */
        REQUESTED_HEIGHT,
    }

    /**
     * Utility method to store widget client id when it is added in preferences.
     *
     * @param context to get preferences.
     * @param appWidgetId is the widget id.
     * @param cityId the city id.
     * @param isAddingFirstCity true to send a widget updating broadcast instead of an
     *                          added/removed one.
     * @param broadcastUpdates true if an update has to be broadcast to the widget.
     */
    public static void saveWidgetClientIdInPreferences(Context context, int appWidgetId,
            String cityId, boolean isAddingFirstCity, boolean broadcastUpdates) {
        final SharedPreferences.Editor preferencesEditor = context
                .getSharedPreferences(WidgetProvider.class.getName(), Context.MODE_PRIVATE).edit();
        // The key format must match the one parsed in getAppWidgetIdsForClientId, which takes
        // everything after the first underscore as the widget id; saving the same widget id again
        // overwrites its city.
        preferencesEditor.putString("widgetId_" + appWidgetId, cityId);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // provider reacting to the broadcast below already reads the new city through
        // loadWidgetClientIdFromPreferences.
        preferencesEditor.apply();
        if (broadcastUpdates) {
            // The target provider depends on whether the id is currently registered to the weather
            // provider; any other id, including every id while the user is locked, goes to the
            // clock-and-weather provider.
            WidgetUtils.broadcastUpdatesToWidgets(context, new int[] {
                appWidgetId
            }, isWeatherWidget(context, appWidgetId), isAddingFirstCity);
        }
    }

    /**
     * Is current widget is weather widget or not.
     *
     * @param context - the context from which we can fetch the resources
     * @param id the id of {@link android.appwidget.AppWidgetProviderInfo}.
     * @return true if is weather provider.
     */
    public static boolean isWeatherWidget(Context context, int id) {
        boolean isWeatherWidget;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This array is empty while the user is locked, so the method then returns false for every
        // id.
        int[] widgetIds = getAllWeatherAppWidgetIds(context, appWidgetManager);
        isWeatherWidget = false;
        // Linear scan over the provider's registered ids that stops at the first match.
        for (int currentWidgetId:widgetIds) {
            if (currentWidgetId == id) {
                isWeatherWidget = true;
                break;
            }
        }
        return isWeatherWidget;
    }

    /**
     * Is current widget is legacy widget or not.
     *
     * @param context - the context from which we can fetch the resources
     * @param id the id of {@link android.appwidget.AppWidgetProviderInfo}.
     * @return true if is legacy provider.
     */
    public static boolean isLegacyWidget(Context context, int id) {
        boolean isLegacyWidget;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = getAllLegacyAppWidgetIds(context, appWidgetManager);
        isLegacyWidget = false;
        // Same scan as isWeatherWidget but against the legacy provider's ids, so it is also false
        // for every id while the user is locked.
        for (int currentWidgetId:widgetIds) {
            if (currentWidgetId == id) {
                isLegacyWidget = true;
                break;
            }
        }
        return isLegacyWidget;
    }

    /**
     * Retrieve the widget from preferences using widgetId.
     *
     * @param context to get preferences.
     * @param appWidgetId is the widget id.
     * @return the city id using appWidgetId.
     */
    public static String loadWidgetClientIdFromPreferences(Context context, int appWidgetId) {
        // Returns null when no city was ever saved for this widget or its entry has been removed.
        return context.getSharedPreferences(WidgetProvider.class.getName(), Context.MODE_PRIVATE)
                .getString("widgetId_" + appWidgetId, null);
    }

    /**
     * Utility method to remove all widget client id when all widgets are removed from the home
     * screen.
     *
     * @param context to get preferences.
     * @param cityId the city id that has been removed.
     */
    public static void removeWidgetIdFromPreferences(Context context, String cityId) {
        // Both lookups read the mappings before any entry is deleted; removing the entries first
        // would leave both arrays empty and no provider would be notified.
        int [] clockAndWeatherAppWidgetForClientId =
                WidgetUtils.getClockAndWeatherAppWidgetIdsForClientId(context, cityId);
        int [] weatherAppWidgetIdsForClientId =
                WidgetUtils.getWeatherAppWidgetIdsForClientId(context, cityId);

        // Each group is broadcast to its own provider with the added/removed action, and only when
        // it holds ids, so a city with no stored widgets sends nothing.
        if (clockAndWeatherAppWidgetForClientId.length != 0) {
            for (int appWidgetId : clockAndWeatherAppWidgetForClientId) {
                removeWidgetIdPreference(context, appWidgetId);
            }
            WidgetUtils.broadcastUpdatesToWidgets(context, clockAndWeatherAppWidgetForClientId, false, false);
        }

        if (weatherAppWidgetIdsForClientId.length != 0) {
            for (int appWidgetId : weatherAppWidgetIdsForClientId) {
                removeWidgetIdPreference(context, appWidgetId);
            }
            WidgetUtils.broadcastUpdatesToWidgets(context, weatherAppWidgetIdsForClientId, true, false);
        }
    }

    /**
     * Utility method to find all AppWidgetId's based on client id.
     *
     * @param context to get preferences.
     * @param cityId the city id to look up.
     * @return array of int with all AppWidgetId's related to cityId.
     */
    public static int [] getAppWidgetIdsForClientId(Context context, String cityId) {
        SharedPreferences preferences = context.getSharedPreferences(WidgetProvider.class.getName(), Context.MODE_PRIVATE);
        // getAll() returns every entry in the file, so the scan below covers the stored widgets of
        // all providers.
        Map <String, ?> temp = preferences.getAll();
        List<Integer> appWidgetIds = new ArrayList<Integer>();

        // Stays empty when the city is not stored at all, so callers can iterate the result
        // without a null check.
        int [] appWidgetIdArray = new int[0];

        // check if cityId exists as a value in temp
        if (temp.containsValue(cityId)) {
            for (Map.Entry<String, ?> entry : temp.entrySet()) {
                // Only String values can hold a city id, so other value types are passed over.
                if (entry.getValue() instanceof String) {
                    // string appWidgetId found with appWidgetId = entry.getKey
                    if (entry.getValue().equals(cityId)) {
                        String appWidgetIdString = entry.getKey();
                        // The widget id is the text after the first underscore, e.g. "widgetId_42"
                        // yields 42; ids come out in the map's iteration order, not sorted.
                        appWidgetIds.add(Integer.parseInt(appWidgetIdString.substring(appWidgetIdString
                                .indexOf("_") + 1, appWidgetIdString.length())));
                    }
                }
            }
            appWidgetIdArray = new int[appWidgetIds.size()];
            for (int i = 0; i < appWidgetIdArray.length; i++) {
                appWidgetIdArray[i] = appWidgetIds.get(i);
            }
        }
        return appWidgetIdArray;
    }

    /**
     * Utility method to find all weather AppWidgetId's based on cityId.
     *
     * @param context to get preferences.
     * @param cityId the city id to look up.
     * @return array of int with all weather AppWidgetId's related to cityId.
     */
    public static int [] getWeatherAppWidgetIdsForClientId(Context context, String cityId) {
        List<Integer> appWidgetIds = new ArrayList<>();
        // Keeps the city's widgets that are registered to the weather provider;
        // getClockAndWeatherAppWidgetIdsForClientId keeps the rest, so together the two cover
        // every stored id exactly once.
        int[] appWidgetIdForCityId = getAppWidgetIdsForClientId(context, cityId);
        for (int id : appWidgetIdForCityId) {
            if (isWeatherWidget(context, id)) {
                appWidgetIds.add(id);
            }
        }
        int [] appWidgetIdArray = new int[appWidgetIds.size()];
        for (int i = 0; i < appWidgetIdArray.length; i++) {
            appWidgetIdArray[i] = appWidgetIds.get(i);
        }
        return appWidgetIdArray;
    }

    /**
     * Utility method to find all clock and weather AppWidgetId's based on cityId.
     *
     * @param context to get preferences.
     * @param cityId the city id to look up.
     * @return array of int with all clock and weather AppWidgetId's related to cityId.
     */
    public static int [] getClockAndWeatherAppWidgetIdsForClientId(Context context, String cityId) {
        List<Integer> appWidgetIds = new ArrayList<>();
        int[] appWidgetIdForCityId = getAppWidgetIdsForClientId(context, cityId);
        for (int id : appWidgetIdForCityId) {
            // Everything not currently registered to the weather provider lands here, including
            // legacy widget ids and every id while the user is locked.
            if (!isWeatherWidget(context, id)) {
                appWidgetIds.add(id);
            }
        }
        int [] appWidgetIdArray = new int[appWidgetIds.size()];
        for (int i = 0; i < appWidgetIdArray.length; i++) {
            appWidgetIdArray[i] = appWidgetIds.get(i);
        }
        return appWidgetIdArray;
    }

    /**
     * Used for removing appWidgetId from the preferences.
     *
     * @param context to get preferences.
     * @param appWidgetId is the widget id.
     */
    public static void removeWidgetIdPreference(Context context, int appWidgetId) {
        final SharedPreferences.Editor preferencesEditor = context
                .getSharedPreferences(WidgetProvider.class.getName(), Context.MODE_PRIVATE).edit();
        // Removing a key that is absent leaves the file unchanged.
        preferencesEditor.remove("widgetId_" + appWidgetId);
        preferencesEditor.apply();
    }

    /**
     * Common lookup behind the three getAll...AppWidgetIds methods; the result is never null, only
     * empty.
     */
    private static int[] getAppWidgetIds(final Context context, ComponentName componentName,
            AppWidgetManager appWidgetManager) {
        int[] widgetIds = new int[0];
        // Before the user unlocks the device after boot, AppWidgetManager is not queried and the
        // empty array is returned instead of the provider's real ids.
        if (UserManagerCompat.isUserUnlocked(context)) {
            widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        }
        return widgetIds;
    }

    /**
     * Utility method for queries done by a component of this widget library.
     *
     * @param context context.
     * @param appWidgetManager instance of {@link android.appwidget.AppWidgetManager}.
     * @return array of widget ids for the currently active WeatherWidget.
     */
    public static int[] getAllWeatherAppWidgetIds(final Context context,
            AppWidgetManager appWidgetManager) {
        return getAppWidgetIds(context, new ComponentName(context, WidgetProvider.class),
                appWidgetManager);
    }

    /**
     * Utility method for queries done by a component of this widget library.
     *
     * @param context context.
     * @param appWidgetManager instance of {@link android.appwidget.AppWidgetManager}.
     * @return array of widget ids for the currently active ClockAndWeatherWidget.
     */
    public static int[] getAllClockAndWeatherAppWidgetIds(final Context context,
            AppWidgetManager appWidgetManager) {
        return getAppWidgetIds(context, new ComponentName(context, ClockAndWeatherWidgetProvider.class),
                appWidgetManager);
    }

    /**
     * Utility method for queries done by a component of this widget library.
     *
     * @param context context.
     * @param appWidgetManager instance of {@link android.appwidget.AppWidgetManager}.
     * @return array of widget ids for the currently active LegacyWidget.
     */
    public static int[] getAllLegacyAppWidgetIds(final Context context,
            AppWidgetManager appWidgetManager) {
        return getAppWidgetIds(context, new ComponentName(context, LegacyWidgetProvider.class),
                appWidgetManager);
    }

    /**
     * Merge two arrays to one.
     *
     * @param a is one array
     * @param b is another array
     * @return combined array
     */
    public static int[] combine(int[] a, int[] b) {
        // The result holds all of a followed by all of b, with duplicates kept and neither input
        // changed; e.g. {1, 2} and {2, 3} give {1, 2, 2, 3}.
        int length = a.length + b.length;
        int[] result = new int[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Get width and height from bundle and the default width and height from provider.
     *
     * @param options to get widget options.
     * @param info    provider to get the default widget size.
     * @return array of int containing the current and the requested width and height.
     * @see WidthHeight for details on positions in returned array
     */
    public static int[] getWidthHeight(Bundle options, AppWidgetProviderInfo info) {
        // The current size is the minimum width and maximum height from the options, in dp; a
        // missing key reads as 0.
        int bundleMinWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        int bundleMaxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The requested size comes from the provider info's minimum size rather than from the
        // options.
        int defaultWidgetWidth = info.minWidth;
        int defaultWidgetHeight = info.minHeight;

        // Element order must follow the WidthHeight ordinals, since readers index this array with
        // ordinal().
        return new int[]{bundleMinWidth, bundleMaxHeight, defaultWidgetWidth, defaultWidgetHeight};
    }

    /**
     * Sets the widget background scaled to the size of the widget.
     *
     * @param context      the context to fetch resources.
     * @param views        for the widget.
     * @param baseResource the resource that will be used as base for generating bitmap.
     * @param radius       below 127 only the upper half of the base bitmap is used.
     * @param options      to get widget options.
     * @param isWeatherApp if the widget is weather/clock & weather widget.
     */
    public static void setScaledBackground(Context context, RemoteViews views, int baseResource,
            int radius, Bundle options, boolean isWeatherApp) {
        Resources res = context.getResources();
        // getDimensionPixelSize returns pixels, so this holds twice the default margin in pixels.
        int bgDefaultMarginInDp = res.getDimensionPixelSize(R.dimen.widget_default_margin) * 2;
        float density = res.getDisplayMetrics().density;

        int widthDp;
        int heightDp;
        // Weather widgets take the minimum width and maximum height from the options, the others
        // take the maximum width and minimum height; both pairs are in dp and read 0 when absent.
        if (isWeatherApp) {
            widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        } else {
            widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }

        // The dp sizes are converted to pixels, and the margin is added to the width only;
        // setBackgroundViewBitmap subtracts it again before comparing with the screen. Example:
        // density 2.0, 300 dp wide and a 16 px margin pair give 616 px.
        int height = (int) (heightDp * density);
        int width = (int) (widthDp * density) + bgDefaultMarginInDp;

        Drawable vectorBgDrawable = ContextCompat.getDrawable(TintContextWrapper.wrap(context),
                baseResource);
        // For a radius below 127, only the top half of the drawable's bitmap is kept (see
        // getBitmap).
        Bitmap bgBitmap = getBitmap(vectorBgDrawable, radius);
        // When no bitmap is produced, the views keep their previous background and alpha.
        if (bgBitmap != null) {
            setBackgroundViewBitmap(context, views, radius, height, width, bgBitmap,
                    R.id.widget_layout_background, isWeatherApp);
        }
    }


    /**
     * Scales bgBitmap to the widget size bounded by the real screen size, then sets the saved
     * alpha on widget_layout_background and the scaled bitmap on view.
     */
    private static void setBackgroundViewBitmap(Context context, RemoteViews views, int radius,
            int height, int width, Bitmap bgBitmap, int view, boolean isWeatherApp) {
        Resources res = context.getResources();
        int bgDefaultMarginInDp = res.getDimensionPixelSize(R.dimen.widget_default_margin) * 2;
        // Comparisons with the screen use the width without the margin, while the scaled width
        // below keeps the margin.
        int widthWithoutMargin = width - bgDefaultMarginInDp;
        int maxWidth;
        int maxHeight;

        // Screen size in pixels, used to limit the background size.
        final DisplayMetrics metrics = getRealDisplayMetrics(context);

        // The two branches give each widget kind the same box in both orientations. Weather
        // widgets are always bounded by a portrait-shaped box and the others by a landscape-shaped
        // one. Example: a 1080x1920 screen bounds weather widgets at 1080x1920 and the others at
        // 1920x1080, upright or rotated.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxWidth = isWeatherApp ? metrics.widthPixels : metrics.heightPixels;
            maxHeight = isWeatherApp ? metrics.heightPixels : metrics.widthPixels;
        } else {
            maxWidth = isWeatherApp ? metrics.heightPixels : metrics.widthPixels;
            maxHeight = isWeatherApp ? metrics.widthPixels : metrics.heightPixels;
        }

        // This is the sum of the fixed element heights in pixels; the height is stretched only
        // once the widget is at least this tall.
        int bgHeight = getTotalElementSize(res, metrics);

        int scaledWidth = width;
        int scaledHeight = height;
        // If either dimension exceeds its bound, both are replaced, so the bitmap is sized to the
        // full screen box even when only one side overflowed.
        if (widthWithoutMargin > maxWidth || height > maxHeight) {
            // Widget is larger than the screen, limit it to the screen size.
            scaledWidth = maxWidth;
            scaledHeight = maxHeight;
        }

        // A dp size of 0 on both axes means the options carried no size, and this case overrides
        // the clamp above.
        if (widthWithoutMargin == 0 && height == 0) {
            // No widget size known yet, use the screen width and the bitmap's own height.
            scaledWidth = maxWidth;
            scaledHeight = bgBitmap.getHeight();
            // Forcing radius to 2 passes the radius test below, but because scaledHeight equals
            // the bitmap's height, the height scale still works out to 1.
            radius = 2;
        }

        // The height is stretched only for a radius above 1 and a widget at least as tall as all
        // elements, and never by more than 1.3; otherwise the bitmap keeps its height. Example:
        // bitmap 400x200, scaledWidth 1080, scaledHeight 300 and element total 250 give widthScale
        // 2.7 and heightScale min(1.5, 1.3) = 1.3, so a 1080x260 bitmap.
        final boolean maxReached = radius > 1 && scaledHeight >= bgHeight;
        // The width is always stretched to fill; a zero scaledWidth yields 0, and
        // getBackgroundBitmap then returns the bitmap unscaled.
        float widthScale = (float) scaledWidth / (float) bgBitmap.getWidth();
        float heightScale = maxReached ?
                Math.min((float) scaledHeight / (float) bgBitmap.getHeight(), 1.3f) : 1.0f;

        // The alpha is set on every background update from the default preferences, always on
        // widget_layout_background, while the bitmap goes to the view passed in.
        views.setInt(R.id.widget_layout_background, "setImageAlpha",
                WidgetUtils.getSavedAlphaValue(context));
        views.setImageViewBitmap(view, getBackgroundBitmap(res, bgBitmap,
                widthScale, heightScale));
    }

    /**
     * Gets the total size of all the elements in pixels that are on the widget.
     *
     * @param res     to fetch sizes of elements
     * @param metrics the metrics of the defined display.
     * @return total height of the weather widget.
     */
    private static int getTotalElementSize(Resources res, DisplayMetrics metrics) {
        float totalHeightOfViews = 0;
        // The entries are dp values, each converted with the given metrics' density and summed as
        // a float. Truncation happens once at the end, so 10 and 13 dp at density 2.5 give 25 +
        // 32.5 = 57.5, returned as 57.
        int[] heightElements = res.getIntArray((R.array.visual_elements_height));

        for (int height : heightElements) {
            totalHeightOfViews += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
        }

        return (int) totalHeightOfViews;
    }

    private static Bitmap getBackgroundBitmap(Resources res, Bitmap originalBitmap, float widthScale,
            float heightScale) {
        // A zero in either scale returns the source bitmap as it is, without mirroring.
        if (widthScale == 0 || heightScale == 0) {
            return originalBitmap;
        } else {
            final int bitmapWidth;
            final int bitmapHeight;

            // mirror the bitmap horizontally in RTL
            boolean layoutRTL = res.getConfiguration().getLayoutDirection() ==
                    View.LAYOUT_DIRECTION_RTL;

            // In RTL the width is negated, which mirrors the bitmap horizontally when scaled; the
            // height is never negated. Example: widthScale 2.7 on a 400 px bitmap gives 1080, or
            // -1080 in RTL.
            bitmapWidth = layoutRTL ?
                    (int) (-widthScale * originalBitmap.getWidth()) :
                    (int) (widthScale * originalBitmap.getWidth());
            bitmapHeight = (int) (heightScale * originalBitmap.getHeight());

            // Passing true for filtering smooths the bitmap while it is stretched.
            return Bitmap.createScaledBitmap(
                    originalBitmap,
                    bitmapWidth,
                    bitmapHeight,
                    true);
        }
    }

    /**
     * Fires a broadcast so that the given widgets are updated.
     *
     * @param context           to send the broadcast
     * @param idFound           ids of the widgets to update
     * @param isWeatherWidget   true to address the weather widget provider, false for the clock
     *                          and weather widget provider
     * @param isAddingFirstCity true to send a widget updating broadcast for the first id,
     *                          false to send an added/removed broadcast for all ids
     */
    public static void broadcastUpdatesToWidgets(Context context, int[] idFound,
            boolean isWeatherWidget, boolean isAddingFirstCity) {
        // find out which widget we need to send update to
        Class<?> newWidgetProviderClass =
                isWeatherWidget ? WidgetProvider.class : ClockAndWeatherWidgetProvider.class;


        // create intent and update widget
        Intent intent = new Intent(context, newWidgetProviderClass);
        if (isAddingFirstCity) {
            // widget is updated
            intent.setAction("com.velnenor.xperiaweather.WIDGET_UPDATING");
            // idFound must hold at least one id here, since only its first element is read, and
            // that element is sent as a single int rather than an array.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idFound[0]);
        } else {
            // widget is added or removed
            intent.setAction("WidgetUtils.WidgetAddedRemoved");
            // All ids go as an int array under the standard widget-ids extra.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idFound);
        }
        // The intent names the provider class explicitly, so only that receiver in this app gets
        // it.
        context.sendBroadcast(intent);
    }

    /**
     * Reads the real display size, which includes areas used by system decorations, so the bounds
     * are the full physical screen in the current orientation.
     */
    private static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        return metrics;
    }

    /**
     * Method for converting the array of the current and requested widget sizes to a string.
     *
     * @param widgetSizes array containing the widget sizes.
     */
    public static String widgetSizeToString(int[] widgetSizes) {
        // Returns the current width and height only, e.g. {300, 200, 250, 110} gives "300x200";
        // null gives an empty string.
        if (widgetSizes != null) {
            return widgetSizes[WidthHeight.CURRENT_WIDTH.ordinal()] + "x"
                    + widgetSizes[WidthHeight.CURRENT_HEIGHT.ordinal()];
        }

        return "";
    }

    /**
     * Set image view bitmap, does not change anything if icon is -1.
     *
     * @param rv     to set the image view on.
     * @param viewId view id for the image view.
     * @param icon   resource id for the icon set.
     */
    public static void setImageView(RemoteViews rv, int viewId, int icon) {
        // -1 marks "no icon", leaving whatever image the view already shows.
        if (icon != -1) {
            rv.setImageViewResource(viewId, icon);
        }
    }

    /**
     * Converts the drawable through Utils.getBitmap. For id below 127 it returns a new bitmap of
     * the top half, halving the height by integer division, e.g. 400x301 gives 400x150.
     */
    private static Bitmap getBitmap(Drawable imageDrawable, int id) {
        Bitmap bitmap = Utils.getBitmap(imageDrawable);
        if (id < 127) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
        }
        return bitmap;
    }

    /**
     * Turns the saved transparency percentage into an image alpha: 0, the default when unset,
     * gives 255 (fully opaque); 40 gives 255 - 102 = 153; 100 gives 0.
     */
    private static int getSavedAlphaValue(Context context) {
        int alphaKey = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.widget_transparency_key), 0);

        return 255 - Math.round(255.0f * (float)alphaKey / 100);
    }

    /**
     * Check if we need a small size layout for clock and weather widget.
     *
     * @param context            to fetch resources.
     * @param widgetSizes        array containing the widget sizes.
     * @param widgetProviderName simple class name of the widget provider.
     * @return R.layout.clock_weather_widget_small_size or
     * R.layout.clock_weather_widget (or the legacy variants) depending on widget currentWidth and
     * currentHeight.
     */
    public static int neededClockAndWeatherLayout(Context context, int[] widgetSizes,
            String widgetProviderName) {
        // The current sizes are the dp values from the options; the requested sizes come from the
        // provider info (see getWidthHeight).
        final int widgetCurrentWidth = widgetSizes[WidthHeight.CURRENT_WIDTH.ordinal()];
        final int widgetRequestedWidth = widgetSizes[WidthHeight.REQUESTED_WIDTH.ordinal()];
        final int widgetCurrentHeight = widgetSizes[WidthHeight.CURRENT_HEIGHT.ordinal()];
        final int widgetRequestedHeight = widgetSizes[WidthHeight.REQUESTED_HEIGHT.ordinal()];

        final boolean isLandscape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        // Two 5 dp card margins in pixels, e.g. 20 px at density 2.
        final float clockCardMargin = context.getResources().getDisplayMetrics().density * 5 * 2;
        final float weatherCardLayoutHeight;

        // AlarmManager is queried on every call, so the chosen layout can change when an alarm is
        // set or cleared.
        String nextAlarmText = WidgetUtils.getNextAlarm(context);
        // With alarm text, the weather card reserves 50 dp, otherwise 35 dp, both converted to
        // pixels here.
        if (nextAlarmText != null && !nextAlarmText.isEmpty()) {
            weatherCardLayoutHeight = context.getResources().getDisplayMetrics().density * 25 * 2;
        } else {
            weatherCardLayoutHeight = context.getResources().getDisplayMetrics().density * 35;
        }
        // The pixel sums divided by density give dp, matching the current size read in dp. Example
        // at density 2 with requested 250x110 and an alarm set: minimum width (250 + 20) / 2 =
        // 135, minimum height (110 + 100) / 2 = 105. A current size of 180x100 then fails the
        // height check and picks the small layout.
        final float clockCardMinimumWidth =
                (widgetRequestedWidth + clockCardMargin) / context.getResources()
                        .getDisplayMetrics().density;
        final float clockCardMinimumHeight =
                (widgetRequestedHeight + weatherCardLayoutHeight) / context.getResources()
                        .getDisplayMetrics().density;

        // Landscape always selects the small layout, whatever the size.
        final boolean useSmallLayout = isLandscape
                || (widgetCurrentWidth < clockCardMinimumWidth
                || widgetCurrentHeight < clockCardMinimumHeight);
        int layoutId = 0;

        // Any provider name other than ClockAndWeatherWidgetProvider's simple name, the legacy one
        // included, gets the legacy layouts.
        if (widgetProviderName.equals(ClockAndWeatherWidgetProvider.class.getSimpleName())) {
            layoutId = useSmallLayout ? R.layout.clock_weather_widget_small_size
                    : R.layout.clock_weather_widget;
        } else {
            layoutId = useSmallLayout ? R.layout.legacy_clock_weather_widget_small_size
                    : R.layout.legacy_clock_weather_widget;
        }
        return layoutId;
    }

    /**
     * Get the next alarm as string.
     *
     * @param context - used to format localized time
     * @return alarm string with day of week and time, in 12h or 24h format depending on the
     * settings, or null if no alarm is set
     */
    public static String getNextAlarm(Context context) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo nextAlarm;
        String nextAlarmText = null;
        // Null when no alarm clock is set, which makes the method return null.
        nextAlarm = alarmManager.getNextAlarmClock();
        if (nextAlarm != null) {
            // The trigger time is placed in a Calendar in the default time zone before formatting.
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.setTimeInMillis(nextAlarm.getTriggerTime());
            nextAlarmText = getFormattedTime(context, alarmCalendar);
        }
        return nextAlarmText;
    }

    private static String getFormattedTime(Context context, Calendar alarmTime) {
        // The skeletons ask for weekday, hour and minute, plus an AM/PM marker in 12-hour mode;
        // getBestDateTimePattern orders these fields for the default locale.
        String skeleton = DateFormat.is24HourFormat(context) ? "EHm" : "Ehma";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        return DateFormat.format(pattern, alarmTime).toString();
    }
}
