package com.velnenor.xperiaweather.widget;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.location.AccessActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;


import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper playing the home screen: installs the widget providers from their manifest
 * meta-data, binds widgets with a size and sends the broadcasts a host sends.
 */
final class WidgetHost {

    private WidgetHost() {
    }

    static void start() {
        StandInServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager manager() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Reads the provider's appwidget-provider XML through its manifest receiver entry. */
    static AppWidgetProviderInfo install(Class<?> provider) throws Exception {
        ComponentName component = new ComponentName(app(), provider);
        ActivityInfo receiver = app().getPackageManager()
                .getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = app().getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlPullParser.START_TAG) {
            // skip to <appwidget-provider>
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        TypedArray sizes = app().getResources().obtainAttributes(xml,
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        info.minWidth = sizes.getDimensionPixelSize(0, 0);
        info.minHeight = sizes.getDimensionPixelSize(1, 0);
        sizes.recycle();
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android",
                "configure");
        if (configure != null) {
            info.configure = new ComponentName(app().getPackageName(), configure);
        }
        manager().addInstalledProvider(info);
        return info;
    }

    /** Binds a widget of the given size (dp) to the provider, as the home screen does. */
    static void bind(Class<?> provider, int widgetId, int widthDp, int heightDp) throws Exception {
        install(provider);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
        AppWidgetManager.getInstance(app()).bindAppWidgetIdIfAllowed(widgetId,
                new ComponentName(app(), provider), options);
    }

    /** Sends the host's APPWIDGET_UPDATE to the provider and waits until the views show. */
    static View update(Class<?> provider, int... widgetIds) throws Exception {
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app(), provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
        for (int widgetId : widgetIds) {
            StandInServer.await(() -> manager().getViewFor(widgetId) != null);
        }
        settle();
        return manager().getViewFor(widgetIds[0]);
    }

    /**
     * Adds a city through the provider, as search or the location lookup do, and waits until its
     * weather has been fetched from the stand-in server.
     */
    static void addCity(String key, String name, boolean isCurrentLocation) throws Exception {
        ContentValues city = new ContentValues();
        city.put("City_Key", key);
        city.put("City_LocalizedName", name);
        city.put("City_EnglishName", name);
        city.put("City_IsCurrentLocation", isCurrentLocation ? 1 : 0);
        WeatherProviderUtils.insertCityData(app(), city);
        StandInServer.await(() -> {
            try (Cursor forecasts = WeatherProviderUtils.getForecastDataForId(app(), key, null);
                 Cursor aggregate = WeatherProviderUtils.getAggregateDataForId(app(), key, null)) {
                return forecasts.getCount() == 5 && aggregate.moveToFirst() && !aggregate.isNull(
                        aggregate.getColumnIndex("Condition_Temperature_Metric_Value"));
            }
        });
        settle();
    }

    /** Lets the last broadcasts reach the widgets and their work finish. */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        StandInServer.await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Lets the app read the current location: the permission, a location source turned on and
     * the consent AccessActivity stores for the app's own package.
     */
    static void allowLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app().getSharedPreferences(AccessActivity.ACCESS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(app().getPackageName(), true).commit();
    }

    /** Reads one column of a city's aggregate row from the provider. */
    static String column(String key, String column) {
        try (Cursor aggregate = WeatherProviderUtils.getAggregateDataForId(app(), key, null)) {
            aggregate.moveToFirst();
            return aggregate.getString(aggregate.getColumnIndex(column));
        }
    }

    /** The text of a view of the widget, or null when its layout has no such view. */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id) != null && root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
