/*
 * Checks the main screen's behaviour under Robolectric against the StandInServer, one scenario per
 * test. Each test seeds state in the app's database, preferences and shadows, then starts
 * MainActivity through start or started, which record every controller so tearDown can end it.
 * Views are reached through helpers that find a city's page by its pager fragment tag. All waiting
 * goes through await, which moves the looper on 16 ms and draws a frame before each check. Screens
 * the activity starts are read from Robolectric's started-activity queues, which the lookup
 * helpers drain as they search.
 */
package com.velnenor.xperiaweather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.xperiaweather.locations.SearchLocationsActivity;
import com.velnenor.xperiaweather.provider.location.AccessActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.settings.SettingsActivity;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, with MainActivity started as the launcher, the shortcuts and the widgets
 * start it, against the stand-in server. The screen is tall enough to lay out all four cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class MainActivityTest {

    /**
     * City keys that appear as the pager fragment tag suffix, the conditions URI segment and in
     * the expected web addresses. LONDON is the city the first start shows.
     */
    private static final String LONDON = "328328";
    private static final String SEATTLE = "100003";
    private static final String SYDNEY = "100006";

    /**
     * Controllers of every MainActivity a test builds, so that tearDown can pause, stop and
     * destroy them.
     */
    private final List<ActivityController<MainActivity>> mStarted = new ArrayList<>();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Started before each test, ahead of any activity, so every first load reaches it.
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mApp, MainActivity.class.getName());
    }

    private MainActivity start(Intent intent) {
        return started(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /**
     * Registers the controller for tearDown. comingBackFromSearchShowsTheChosenCity calls this
     * directly because it keeps the controller to drive the lifecycle itself.
     */
    private MainActivity started(ActivityController<MainActivity> controller) {
        mStarted.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Ends the screens, so no loader of theirs reports into the next test.
        for (ActivityController<MainActivity> controller : mStarted) {
            // Activities that are already destroyed are skipped, so the destroy step runs at most
            // once per controller.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Tracks a city as the search screen adds it, with the name the search found. */
    private void track(String key, String name) {
        Utils.insertCityToDatabase(mApp, key, name);
    }

    /** Changes the stored current temperature, as an out-of-date reading. */
    private void setStoredTemperature(String cityKey, String celsius) {
        // The value is stored as a string such as "42.0", which the page then shows as "42°" (see
        // the tests below). A later refresh from the server puts the served value back.
        ContentValues values = new ContentValues();
        values.put("Condition_Temperature_Metric_Value", celsius);
        mApp.getContentResolver().update(Uri.withAppendedPath(
                WeatherProviderContract.Uris.CONDITIONS, cityKey), values, null, null);
    }

    /** Makes the current location readable: permission, access granted, location on. */
    private void allowCurrentLocation() {
        // Four settings: the fine location permission is granted, and the calling uid is mapped to
        // this package so a lookup of the caller's package resolves to the app. The AccessActivity
        // preferences entry keyed by the package name is set to true, and the GPS provider is
        // turned on.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mApp.getPackageManager()).setNameForUid(Binder.getCallingUid(),
                mApp.getPackageName());
        mApp.getSharedPreferences(AccessActivity.ACCESS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(mApp.getPackageName(), true).commit();
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock on by millis and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for the condition while the app's clock runs on and the screen is drawn frame by
     * frame, as on a device (the pager's page changes end as they are drawn).
     */
    private static void await(MainActivity activity, Callable<Boolean> condition)
            throws Exception {
        StandInServer.await(() -> {
            // 16 ms is about one 60 Hz frame. Drawing on a bare Canvas runs the frame's draw work
            // without a bitmap.
            idle(16);
            activity.getWindow().getDecorView().draw(new Canvas());
            return condition.call();
        });
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String title(MainActivity activity) {
        return text(activity.findViewById(R.id.action_bar_current_city_title));
    }

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.weather_fragment_pager);
    }

    private static ListView drawerList(MainActivity activity) {
        return activity.findViewById(R.id.drawer_item_list);
    }

    /** The page of the given city, once created. */
    private static View page(MainActivity activity, String cityKey) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
        // city key stands in the item id place. The result is null until the fragment exists and
        // has created its view.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.weather_fragment_pager + ":" + cityKey);
        return fragment == null ? null : fragment.getView();
    }

    /** Waits until the view on the city's page shows the text. */
    private static void awaitShown(MainActivity activity, String cityKey, int viewId,
            String expected) throws Exception {
        // Holds the last text seen, so a timeout can report it.
        String[] last = new String[1];
        try {
            await(activity, () -> {
                View page = page(activity, cityKey);
                last[0] = page == null ? null : text(page.findViewById(viewId));
                return expected.equals(last[0]);
            });
        } catch (AssertionError e) {
            // An AssertionError from await is replaced by an assertEquals failure that names both
            // the expected text and the last text seen; that text is null if the page was never
            // created.
            assertEquals(expected, last[0]);
        }
    }

    /**
     * The London time zone keeps the weekday right when the machine's date differs. For example, a
     * Friday in London gives "Saturday".
     */
    private static String tomorrowInLondon() {
        return LocalDate.now(ZoneId.of("Europe/London")).plusDays(1).getDayOfWeek()
                .getDisplayName(TextStyle.FULL, Locale.US);
    }

    private static void awaitTitle(MainActivity activity, String title) throws Exception {
        try {
            await(activity, () -> title.equals(title(activity)));
        } catch (AssertionError e) {
            assertEquals(title, title(activity));
        }
    }

    /** The next page opened in the app's web view. */
    private Intent nextWebPageIntent() {
        Intent intent;
        do {
            // Drains the application's started-activity queue until it reaches a
            // WebContentPresenterActivity start. Any other starts it passes are lost to later
            // callers, and an empty queue fails the assertNotNull.
            intent = shadowOf(mApp).getNextStartedActivity();
        } while (intent != null && !WebContentPresenterActivity.class.getName().equals(
                intent.getComponent().getClassName()));
        assertNotNull("no web page opened", intent);
        return intent;
    }

    private String nextWebPage() {
        return nextWebPageIntent().getStringExtra("url_to_open");
    }

    /** The next started screen of the given class, with its request code, or null. */
    private static ShadowActivity.IntentForResult nextStarted(MainActivity activity,
            Class<?> screen) {
        ShadowActivity.IntentForResult started;
        do {
            // Works the same way on the activity's startActivityForResult records, but returns
            // null instead of failing when none match.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null
                && !screen.getName().equals(started.intent.getComponent().getClassName()));
        return started;
    }

    /** Drags a finger straight up or down the middle of the screen. */
    private static void drag(MainActivity activity, float fromY, float toY) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        // All events share one down time. The ten moves are 16 ms apart and evenly spaced: from
        // 250 to 600, step 1 is at 285 and step 10 at 600. The up event then comes at down + 200
        // ms.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16,
                    MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP,
                x, toY, 0));
        // Runs the looper tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the page down, from a quarter to over half of the screen height. */
    private static void pullDown(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        int height = activity.getWindow().getDecorView().getHeight();
        // On a 2000 px tall window the drag runs from 500 to 1200, a 700 px pull.
        drag(activity, height / 4f, height * 0.6f);
        assertTrue("the pull was not taken as a refresh", layout.isRefreshing());
        // The layout calls its listener when the spinner's animation ends, and Robolectric does
        // not play view animations: the listener is called as that end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void firstStartTracksTheDefaultCityAndFillsItsCards() throws Exception {
        MainActivity activity = start(launcher());

        // No city is tracked before this start, yet the London page fills and the title reads
        // London.
        awaitShown(activity, LONDON, R.id.current_temperature_view, "9°");
        assertEquals("London", title(activity));
        awaitShown(activity, LONDON, R.id.current_weather_state_view, "Light rain");
        awaitShown(activity, LONDON, R.id.details_position_center, "5 m/s");
        awaitShown(activity, LONDON, R.id.details_position_right, "87%");
        awaitShown(activity, LONDON, R.id.forecast_day, tomorrowInLondon());
        awaitShown(activity, LONDON, R.id.weather_summary, "Yellow warning for wind");
    }

    @Test
    public void pagerPagesThroughTrackedCitiesWithTheCurrentLocationFirst() throws Exception {
        track(SEATTLE, "Seattle");
        track(SYDNEY, "Sydney");
        allowCurrentLocation();
        MainActivity activity = start(launcher());

        // Four pages: the current location, the two tracked cities and London. The current
        // location is at index 0, Seattle at 1 and London at 3.
        await(activity, () -> pager(activity).getAdapter().getCount() == 4);
        awaitTitle(activity, "My location");
        idle(300); // the screen's own delayed move to the current location's page
        assertEquals(0, pager(activity).getCurrentItem());
        pager(activity).setCurrentItem(1);
        awaitTitle(activity, "Seattle");
        pager(activity).setCurrentItem(3);
        awaitTitle(activity, "London");
    }

    @Test
    public void swipeToRefreshUpdatesTheShownCity() throws Exception {
        MainActivity activity = start(launcher());
        awaitShown(activity, LONDON, R.id.current_temperature_view, "9°");
        // Overwriting the stored reading first makes the return to 9° below prove that the pull
        // fetched from the server.
        setStoredTemperature(LONDON, "42.0");
        awaitShown(activity, LONDON, R.id.current_temperature_view, "42°");

        pullDown(activity);

        awaitShown(activity, LONDON, R.id.current_temperature_view, "9°");
    }

    @Test
    public void swipeToRefreshOfflineSaysThereIsNoConnection() throws Exception {
        MainActivity activity = start(launcher());
        awaitShown(activity, LONDON, R.id.current_temperature_view, "9°");
        // Both the server and the shadowed network are turned off before the pull.
        StandInServer.goOffline();
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        pullDown(activity);

        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerListsCitiesMovesThePagerAndRemovesACity() throws Exception {
        track(SEATTLE, "Seattle");
        allowCurrentLocation();
        MainActivity activity = start(launcher());
        ListView list = drawerList(activity);
        // Three rows are expected: the current location, Seattle and London. The wait lasts until
        // London's row shows its temperature.
        await(activity, () -> list.getChildCount() == 3 && "9°".equals(
                text(list.getChildAt(2).findViewById(R.id.drawer_temperature))));
        View london = list.getChildAt(2);
        assertEquals("London", text(london.findViewById(R.id.drawer_city_name)));
        assertNotNull(((ImageView) london.findViewById(R.id.drawer_weather_icon)).getDrawable());
        // Only the current location's row has a close icon that does not take clicks.
        assertFalse("current location can't be removed",
                list.getChildAt(0).findViewById(R.id.drawer_close_icon).isClickable());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Lets the drawer's delayed pager move run.
        idle(300);
        assertEquals(1, pager(activity).getCurrentItem());
        awaitTitle(activity, "Seattle");

        list.getChildAt(1).findViewById(R.id.drawer_close_icon).performClick();
        // Removing Seattle must shrink both the drawer and the pager to two, with London moving up
        // to row 1.
        await(activity, () -> list.getCount() == 2 && pager(activity).getAdapter().getCount() == 2);
        assertEquals("London", text(list.getChildAt(1).findViewById(R.id.drawer_city_name)));
    }

    @Test
    public void drawerButtonsOpenSettingsAndSearch() throws Exception {
        MainActivity activity = start(launcher());

        activity.findViewById(R.id.settings_button).performClick();
        idle(300);
        assertNotNull(nextStarted(activity, SettingsActivity.class));

        activity.findViewById(R.id.add_location_button).performClick();
        idle(300);
        // The search screen is started for a result with request code 3; the settings start above
        // is only checked to exist.
        assertEquals(3, nextStarted(activity, SearchLocationsActivity.class).requestCode);
    }

    @Test
    public void addLocationWithAFullListSaysSoInsteadOfSearching() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten stored keys, "900000" to "900009", are enough for the add button to refuse with
            // the full-list toast.
            SharedPreferenceUtils.insertLocationKeyToPrefs(mApp, "90000" + i);
        }
        MainActivity activity = start(launcher());

        activity.findViewById(R.id.add_location_button).performClick();
        idle(300);

        assertNull(nextStarted(activity, SearchLocationsActivity.class));
        assertEquals(activity.getString(R.string.toast_drawer_list_full),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressingAConditionSlotChangesItOnEveryPage() throws Exception {
        track(SYDNEY, "Sydney");
        MainActivity activity = start(launcher());
        awaitShown(activity, LONDON, R.id.details_position_right, "87%");

        assertTrue(page(activity, LONDON).findViewById(R.id.details_position_left)
                .performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Left detail", shadowOf(menu).getTitle());
        assertEquals("UV index", menu.getListView().getItemAtPosition(4).toString());
        shadowOf(menu).clickOnItem(4);

        // The UV index, as "<index> - <category>", on both pages.
        await(activity, () -> text(page(activity, LONDON).findViewById(
                R.id.details_position_left)).matches("\\d+ - \\w+") && text(page(activity, SYDNEY)
                .findViewById(R.id.details_position_left)).matches("\\d+ - \\w+"));
    }

    @Test
    public void cardLinksAndTheAlertMenuOpenTheirPages() throws Exception {
        track(SYDNEY, "Sydney");
        MainActivity activity = start(launcher());
        awaitShown(activity, LONDON, R.id.weather_summary, "Yellow warning for wind");
        awaitShown(activity, LONDON, R.id.forecast_day, tomorrowInLondon());
        View page = page(activity, LONDON);
        // The expected addresses are this prefix, a path with the city key and a query that ends
        // with this partner part.
        String site = "http://example.invalid/m/";
        String partner = "unit=c&partner=YOUR_PARTNER_CODE";

        page.findViewById(R.id.accuWeatherLink).performClick();
        assertEquals(site + "extended-weather-forecast/328328?" + partner, nextWebPage());
        page.findViewById(R.id.current_temperature_view).performClick();
        // Tapping the current temperature opens day=1 of the hourly page, and tapping the first
        // forecast row opens day=2.
        assertEquals(site + "hourly-weather-forecast/328328?day=1&" + partner, nextWebPage());
        ((View) page.findViewById(R.id.forecast_day).getParent()).performClick();
        assertEquals(site + "hourly-weather-forecast/328328?day=2&" + partner, nextWebPage());
        View detailsLink = page.findViewById(R.id.extended_forecast_link);
        detailsLink.performClick();
        assertEquals(site + "extended-weather-forecast/328328?" + partner, nextWebPage());
        String alertPage = site + "weather-warnings/328328?alertId=440001&partner=YOUR_PARTNER_CODE";
        ((View) detailsLink.getParent().getParent()).performClick();
        // The card two levels above the extended-forecast link opens the alert page for alert
        // 440001.
        assertEquals(alertPage, nextWebPage());
        // The alert option appears in the action bar only after the menu is rebuilt, so the test
        // waits for it.
        await(activity, () -> activity.findViewById(R.id.menu_option_alert) != null);
        activity.findViewById(R.id.menu_option_alert).performClick();
        Intent alert = nextWebPageIntent();
        // The web screen is started with the alert intent, and the first child of its content view
        // is a WebView whose last loaded address is checked.
        ViewGroup web = Robolectric.buildActivity(WebContentPresenterActivity.class, alert).setup()
                .get().findViewById(android.R.id.content);
        assertEquals(alertPage, shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());

        // With Sydney at page 0 and London at page 1, showing Sydney must remove the alert option
        // again.
        pager(activity).setCurrentItem(0);
        awaitTitle(activity, "Sydney");
        await(activity, () -> activity.findViewById(R.id.menu_option_alert) == null);
    }

    @Test
    public void addLocationShortcutOpensSearch() {
        // A start with the add-location shortcut action opens the search with request code 3
        // without any tap.
        MainActivity activity = start(new Intent("com.velnenor.xperiaweather.SHORTCUT_ADD_LOCATION")
                .setClassName(mApp, MainActivity.class.getName()));

        assertEquals(3, nextStarted(activity, SearchLocationsActivity.class).requestCode);
    }

    @Test
    public void addCurrentLocationShortcutAsksForLocationAccess() {
        start(launcher());
        // The launcher start makes a request of its own. Draining the application's queue leaves
        // only what the shortcut start asks for.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the first start's own request
        }

        MainActivity activity = start(new Intent(
                "com.velnenor.xperiaweather.SHORTCUT_ADD_CURRENT_LOCATION")
                .setClassName(mApp, MainActivity.class.getName()));

        // The shortcut start keeps the screen open and asks AccessActivity for location access.
        assertFalse(activity.isFinishing());
        assertEquals(AccessActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intent a weather widget showing the city starts the app with. */
    private Intent fromWidget(String cityKey) {
        // The action string, the three extras (city key, widget type and size) and the clear-task
        // flags make up the intent a widget tap sends.
        return new Intent(mApp, MainActivity.class).setAction("appWidgetClicked_7")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID", cityKey)
                .putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_TYPE", "Weather")
                .putExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE", "300x200");
    }

    @Test
    public void openedFromAWidgetShowsItsCity() throws Exception {
        track(SEATTLE, "Seattle");
        start(launcher());

        MainActivity activity = start(fromWidget(SEATTLE));

        awaitTitle(activity, "Seattle");
        // With no current location tracked, Seattle is page 0.
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void comingBackFromSearchShowsTheChosenCity() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = started(controller);
        awaitTitle(activity, "London");
        activity.findViewById(R.id.add_location_button).performClick();
        idle(300);
        Intent search = nextStarted(activity, SearchLocationsActivity.class).intent;
        // Pausing and stopping here is what happens when the search screen covers the main screen.
        controller.pause().stop();

        // The search screen adds the chosen city and answers with its key.
        track(SYDNEY, "Sydney");
        // The result arrives between restart and resume, matching the platform, which calls
        // onActivityResult before onResume.
        controller.restart();
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(
                "com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID", SYDNEY));
        controller.resume();

        awaitTitle(activity, "Sydney");
        // Sydney's page follows London's at index 1.
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void pagerIndexesIncludeTheCurrentLocationPageWhenItIsTracked() throws Exception {
        track(SEATTLE, "Seattle");
        allowCurrentLocation();
        start(launcher());

        // Seattle is stored first: page 1 behind the current location (without it, page 0, as
        // the widget and refresh tests above find).
        MainActivity activity = start(fromWidget(SEATTLE));
        awaitTitle(activity, "Seattle");
        assertEquals(1, pager(activity).getCurrentItem());
        // The server's reading for Seattle is 8°, so the return to 8° after the pull shows a
        // refresh of page 1.
        awaitShown(activity, SEATTLE, R.id.current_temperature_view, "8°");
        setStoredTemperature(SEATTLE, "42.0");
        awaitShown(activity, SEATTLE, R.id.current_temperature_view, "42°");

        pullDown(activity);

        awaitShown(activity, SEATTLE, R.id.current_temperature_view, "8°");
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aPullScrollsTheCardsBackUpBeforeItRefreshes() throws Exception {
        MainActivity activity = start(launcher());
        awaitShown(activity, LONDON, R.id.current_temperature_view, "9°");
        RecyclerView cards = page(activity, LONDON).findViewById(R.id.weather_fragment_list);
        int height = activity.getWindow().getDecorView().getHeight();
        SwipeRefreshLayout layout = activity.findViewById(R.id.activity_main_swipe_refresh_layout);

        // An upward drag scrolls the cards. The downward drag that follows brings them back to
        // offset 0 without starting a refresh, and only the next pull, made at the top, refreshes.
        drag(activity, height * 0.8f, height * 0.3f);
        assertTrue(cards.computeVerticalScrollOffset() > 0);
        drag(activity, height * 0.3f, height * 0.8f);
        assertEquals(0, cards.computeVerticalScrollOffset());
        assertFalse(layout.isRefreshing());

        pullDown(activity);
    }
}
