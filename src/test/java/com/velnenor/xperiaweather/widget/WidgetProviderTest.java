/*
 * Robolectric tests for the single-city weather widget of WidgetProvider. Each widget is bound
 * through WidgetHost, linked to a city key with saveWidgetClientIdInPreferences and updated with
 * the host's broadcast, and then the views the shadow AppWidgetManager holds are checked. Cities
 * and their weather come from WidgetHost.addCity, which inserts into the provider and waits until
 * the forecast is fetched from the server. Other tests drive the configure flow through
 * MainActivity and SearchLocationsActivity, unbinding when a tracked city is removed, layout
 * choice by height, and the ten-second loading timeout. Timeouts are reached by advancing the main
 * looper; redraws that happen later are awaited with StandInServer.await.
 */
package com.velnenor.xperiaweather.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextClock;

import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.locations.SearchLocationsActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.TimeZone;

import static com.velnenor.xperiaweather.widget.WidgetHost.app;
import static com.velnenor.xperiaweather.widget.WidgetHost.manager;
import static com.velnenor.xperiaweather.widget.WidgetHost.shown;
import static com.velnenor.xperiaweather.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * Runs before every test; addCity waits for data fetched from the server started here.
     */
    @Before
    public void setUp() throws Exception {
        WidgetHost.start();
    }

    /** A weather widget bound to a city as search binds it, then updated by the home screen. */
    private static View weatherWidget(int widgetId, int heightDp, String city) throws Exception {
        // The width stays at 300 dp; the height chooses the layout, as
        // layoutFollowsTheWidgetHeight shows.
        WidgetHost.bind(WidgetProvider.class, widgetId, 300, heightDp);
        WidgetUtils.saveWidgetClientIdInPreferences(app(), widgetId, city, false, false);
        // Returns the view for the single id after the update broadcast has been handled.
        return WidgetHost.update(WidgetProvider.class, widgetId);
    }

    private static boolean has(int widgetId, int viewId) {
        // Checks only that the layout contains the view, not that it is visible; shown checks
        // visibility.
        return manager().getViewFor(widgetId).findViewById(viewId) != null;
    }

    private static void advanceClock(long millis) {
        // Runs every main-looper task scheduled within the given time, so a delay of exactly
        // millis has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsItsCityFromTheProviderAndRedrawsWhenTheCityChanges() throws Exception {
        WidgetHost.addCity("100006", "Sydney", false);
        View widget = weatherWidget(7, 250, "100006");

        assertEquals("Sydney", text(widget, R.id.widget_city_name));
        TextClock localTime = widget.findViewById(R.id.widget_city_time);
        // The expected value is Sydney's offset at this moment, daylight saving included, but the
        // actual value is the clock zone's raw offset. The widget's zone must therefore carry the
        // current offset as its fixed offset: in Sydney's summer, for example, it needs a raw
        // offset of +11 h, not +10 h.
        assertEquals(TimeZone.getTimeZone("Australia/Sydney").getOffset(System.currentTimeMillis()),
                TimeZone.getTimeZone(localTime.getTimeZone()).getRawOffset());
        assertEquals("27°", text(widget, R.id.widget_current_temperature));
        assertEquals(WidgetHost.column("100006", "Condition_WeatherText"),
                text(widget, R.id.widget_weather_condition));
        assertEquals("28°", text(widget, R.id.widget_high_temp));
        assertEquals("20°", text(widget, R.id.widget_low_temp));
        // The expected text is built from the stored column, with the cast truncating toward zero,
        // so a stored 25.8 is expected as formatRealFeel of 25.
        assertEquals(Utils.formatRealFeel(app(), (int) Double.parseDouble(WidgetHost.column(
                "100006", "Condition_RealFeelTemperature_Metric_Value"))),
                text(widget, R.id.widget_realfeel));
        assertFalse(text(widget, R.id.day1_name).isEmpty());
        // Joins the high and low of the three following days into one string, so a single
        // comparison covers all six views.
        assertEquals("34° 21° 24° 19° 25° 18°", text(widget, R.id.day1_widget_high_temp) + " "
                + text(widget, R.id.day1_widget_low_temp) + " "
                + text(widget, R.id.day2_widget_high_temp) + " "
                + text(widget, R.id.day2_widget_low_temp) + " "
                + text(widget, R.id.day3_widget_high_temp) + " "
                + text(widget, R.id.day3_widget_low_temp));

        ContentValues warmer = new ContentValues();
        warmer.put("Condition_Temperature_Metric_Value", 30.4);
        // Updating the conditions row for key 100006 must reach the widget without a new update
        // broadcast from the host.
        app().getContentResolver().update(Uri.withAppendedPath(
                WeatherProviderContract.Uris.CONDITIONS, "100006"), warmer, null, null);
        // The stored 30.4 must show as "30°".
        StandInServer.await(() -> "30°".equals(
                text(manager().getViewFor(7), R.id.widget_current_temperature)));
    }

    @Test
    public void whileLoadingShowsProgressAndAfterTenSecondsWithoutDataItsDashes() throws Exception {
        WidgetHost.bind(WidgetProvider.class, 8, 300, 250);
        // Search binds the widget to the city it has just added, whose weather is still on its way.
        WidgetUtils.saveWidgetClientIdInPreferences(app(), 8, "100002", true, true);
        StandInServer.await(() -> manager().getViewFor(8) != null);
        assertTrue(shown(manager().getViewFor(8), R.id.widget_progress_bar));
        assertFalse(shown(manager().getViewFor(8), R.id.widget_dashes));

        // Ten seconds without data replaces the progress bar with dashes.
        advanceClock(10000);
        assertTrue(shown(manager().getViewFor(8), R.id.widget_dashes));
        assertFalse(shown(manager().getViewFor(8), R.id.widget_progress_bar));
    }

    @Test
    public void tapsOpenTheCityItsPagesAndSearchWhenEmpty() throws Exception {
        WidgetHost.addCity("100006", "Sydney", false);
        View widget = weatherWidget(7, 250, "100006");
        ShadowApplication home = shadowOf(app());

        // Tapping the body opens MainActivity, passing the widget's city key in the client-id
        // extra.
        widget.findViewById(R.id.widget_layout).performClick();
        Intent opened = home.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("100006",
                opened.getStringExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID"));

        // The first following-day tile opens the hourly forecast with day=2 for the city. The
        // extended-forecast link opens the extended forecast, and both pass the address in
        // url_to_open.
        widget.findViewById(R.id.widget_forecast_day1).performClick();
        assertEquals("http://example.invalid/m/hourly-weather-forecast/100006?day=2&unit=c",
                home.getNextStartedActivity().getStringExtra("url_to_open"));
        widget.findViewById(R.id.widget_extended_forecast_link).performClick();
        assertEquals("http://example.invalid/m/extended-weather-forecast/100006?unit=c",
                home.getNextStartedActivity().getStringExtra("url_to_open"));

        // Widget 9 has no saved city, so tapping it starts the search as an APPWIDGET_CONFIGURE
        // for id 9.
        WidgetHost.bind(WidgetProvider.class, 9, 300, 250);
        WidgetHost.update(WidgetProvider.class, 9).findViewById(R.id.widget_layout).performClick();
        Intent search = home.getNextStartedActivity();
        assertEquals(SearchLocationsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, search.getAction());
        assertEquals(9, search.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void addingAWidgetConfiguresItThroughSearch() throws Exception {
        // install reads the configure component from the provider's XML; the intent below targets
        // it, just as a home screen would.
        AppWidgetProviderInfo info = WidgetHost.install(WidgetProvider.class);
        WidgetHost.bind(WidgetProvider.class, 7, 300, 250);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // setup creates, starts and resumes MainActivity, which starts the search for the
        // configure request; the next lines pick up that intent.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                configure).setup();
        MainActivity main = first.get();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        SearchLocationsActivity search = Robolectric.buildActivity(SearchLocationsActivity.class,
                searchIntent).setup().get();
        Toolbar toolbar = search.findViewById(R.id.tb_toolbarsearch);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView())
                .setQuery("Munich", true);
        ListView results = search.findViewById(R.id.auto_listview);
        // Results come back asynchronously from the server; the test waits until the list has at
        // least one row.
        StandInServer.await(() -> results.getAdapter() != null && results.getCount() > 0);
        shadowOf(results).performItemClick(0);

        // Choosing the first result for Munich stores key 100004 for widget 7 before any result is
        // returned to MainActivity.
        assertEquals("100004", WidgetUtils.loadWidgetClientIdFromPreferences(app(), 7));
        // Hands the search's result code and intent back to MainActivity as an activity result.
        shadowOf(main).receiveResult(searchIntent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(7, shadowOf(main).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The widget shows the city's localized name, "München".
        StandInServer.await(() -> manager().getViewFor(7) != null && "München".equals(
                text(manager().getViewFor(7), R.id.widget_city_name)));

        // Backing out of search cancels the configuration of another widget.
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                configure).setup();
        main = second.get();
        // A canceled result with no data must finish MainActivity with RESULT_CANCELED and leave
        // widget 8 unbound.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertNull(WidgetUtils.loadWidgetClientIdFromPreferences(app(), 8));
        // Both screens finished: the system destroys them, so no late data reaches their views.
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    @Test
    public void removingATrackedCityUnbindsItsWidget() throws Exception {
        WidgetHost.addCity("100006", "Sydney", false);
        // Adds the key to the tracked cities, so that removing it below has an entry to remove.
        SharedPreferenceUtils.insertLocationKeyToPrefs(app(), "100006");
        weatherWidget(7, 250, "100006");

        SharedPreferenceUtils.removeLocationKeyFromPrefs(app(), "100006");
        // The binding is cleared by the time removeLocationKeyFromPrefs returns; only the redraw
        // to the empty state is awaited.
        assertNull(WidgetUtils.loadWidgetClientIdFromPreferences(app(), 7));
        StandInServer.await(() -> has(7, R.id.widget_empty_icon));
    }

    @Test
    public void layoutFollowsTheWidgetHeight() throws Exception {
        WidgetHost.addCity("100006", "Sydney", false);
        // The cut-offs lie at 120 and 230 dp: 119 gets one line, 120 and 229 get two lines, and
        // 230 gets the full layout.
        int[] heights = {119, 120, 229, 230};
        for (int i = 0; i < heights.length; i++) {
            WidgetHost.bind(WidgetProvider.class, 10 + i, 300, heights[i]);
            WidgetUtils.saveWidgetClientIdInPreferences(app(), 10 + i, "100006", false, false);
        }
        // A single update broadcast draws all four widgets.
        WidgetHost.update(WidgetProvider.class, 10, 11, 12, 13);

        // One line has no local time, two lines no following days, the full layout has both.
        assertTrue(has(10, R.id.widget_current_temperature) && !has(10, R.id.widget_city_time));
        assertTrue(has(11, R.id.widget_city_time) && !has(11, R.id.widget_forecast_day1));
        assertTrue(has(12, R.id.widget_city_time) && !has(12, R.id.widget_forecast_day1));
        assertTrue(has(13, R.id.widget_city_time) && has(13, R.id.widget_forecast_day1));
    }

    @Test
    public void keyZeroShowsTheCurrentLocationOnlyWhileItCanBeRead() throws Exception {
        WidgetHost.addCity("100006", "Sydney", true);
        // A widget saved by an older version under the old current-location id.
        View widget = weatherWidget(7, 250, "current_location_client_id");
        // The old id is stored again as "0".
        assertEquals("0", WidgetUtils.loadWidgetClientIdFromPreferences(app(), 7));
        // Without location access, key "0" shows the empty state even though a current-location
        // city exists.
        assertNotNull(widget.findViewById(R.id.widget_empty_icon));

        WidgetHost.allowLocation();
        // Once access is granted, a new update must draw the current-location city with its pin
        // icon.
        WidgetHost.update(WidgetProvider.class, 7);
        StandInServer.await(() -> "Sydney".equals(
                text(manager().getViewFor(7), R.id.widget_city_name)));
        assertTrue(shown(manager().getViewFor(7), R.id.widget_location_pin_icon));
    }

    @Test
    public void dataArrivingBeforeTheTimeoutKeepsTheDashesAway() throws Exception {
        WidgetHost.bind(WidgetProvider.class, 8, 300, 250);
        WidgetUtils.saveWidgetClientIdInPreferences(app(), 8, "100002", true, true);
        StandInServer.await(() -> manager().getViewFor(8) != null);
        // 9999 ms is one millisecond short of the ten-second timeout, so the progress bar still
        // shows.
        advanceClock(9999);
        assertTrue(shown(manager().getViewFor(8), R.id.widget_progress_bar));
        assertFalse(shown(manager().getViewFor(8), R.id.widget_dashes));

        // Adding the city fetches its weather, and the waiting widget redraws with it.
        WidgetHost.addCity("100002", "Londrina", false);
        StandInServer.await(() -> "Londrina".equals(
                text(manager().getViewFor(8), R.id.widget_city_name)));
        // Passes the original deadline by a wide margin; data that arrived in time must keep the
        // dashes away.
        advanceClock(10000);
        assertFalse(shown(manager().getViewFor(8), R.id.widget_dashes));
        assertEquals("Londrina", text(manager().getViewFor(8), R.id.widget_city_name));
    }
}
