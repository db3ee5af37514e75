package com.velnenor.xperiaweather.locations;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v14.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.lib.RequestPermissionsActivity;
import com.velnenor.xperiaweather.provider.location.AccessActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationsActivityTest {

    /**
     * Key under which the search screen's result intent carries the chosen city key; the My
     * Location test expects "0" in it.
     */
    private static final String EXTRA_CLIENT_ID =
            "com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID";

    private Application mApp;

    @Before
    public void setUp() {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The search screen as MainActivity.goToSearch starts it (request code 3). */
    private SearchLocationsActivity startSearch() {
        // setup() takes the activity through create, start and resume, so the toolbar menu and the
        // recent-cities fragment exist before the helpers look them up.
        Intent intent = new Intent(mApp, SearchLocationsActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return Robolectric.buildActivity(SearchLocationsActivity.class, intent).setup().get();
    }

    private static SearchView searchView(SearchLocationsActivity activity) {
        // The SearchView is the action view of the menu_search item in the custom toolbar, so it
        // is reached through the toolbar's menu rather than by view id.
        CustomToolbar toolbar = activity.findViewById(R.id.tb_toolbarsearch);
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** Types the term and waits out the pause and the server's reply. */
    private static ListView type(SearchLocationsActivity activity, String term) throws Exception {
        ListView list = activity.findViewById(R.id.auto_listview);
        searchView(activity).setQuery(term, false);
        // Main-looper time is virtual, so the 700 ms idle is what lets the delayed search fire;
        // await then polls in real time because the request runs on background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        StandInServer.await(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The rows of the recent-cities list (My Location first). */
    private static RecyclerView recentList(SearchLocationsActivity activity) {
        SearchLocationsListPreference fragment = (SearchLocationsListPreference) activity
                .getSupportFragmentManager().findFragmentById(R.id.SearchLocationsContainer);
        // The fragment's list is a RecyclerView whose row 0 is My Location and whose later rows
        // are recent cities.
        return fragment.getListView();
    }

    private static String rowTitle(RecyclerView list, int row) {
        // getChildAt reads only rows that are laid out, so row indexes count from the first row on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.title)).getText().toString();
    }

    private int cityRows(String key) {
        // StandInServer.count closes the cursor and returns 0 when the query gives null, so a
        // missing city and a null cursor both count as 0.
        return StandInServer.count(mApp.getContentResolver().query(
                Uri.withAppendedPath(WeatherProviderContract.Uris.CITIES, key), null, null, null, null));
    }

    @Test
    public void typingListsMatchingCitiesAfterThePause() throws Exception {
        SearchLocationsActivity activity = startSearch();
        ListView list = activity.findViewById(R.id.auto_listview);
        searchView(activity).setQuery("Lon", false);
        // 699 ms is one millisecond short of the pause, so the search must not have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        // Nothing asked yet: a search started this early would have its answer by now.
        Thread.sleep(300);
        // Runs anything a background reply posted during the sleep, so a search that had started
        // would show here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getVisibility());
        // The last millisecond completes the 700 ms and lets the search fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        StandInServer.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        TextView city = list.getAdapter().getView(1, null, list).findViewById(R.id.city_title);
        assertEquals("Londrina ", city.getText().toString());
    }

    @Test
    public void submittingRunsThePreciseSearchBehindItsProgressDialog() throws Exception {
        SearchLocationsActivity activity = startSearch();
        ListView list = activity.findViewById(R.id.auto_listview);
        // Passing true submits the query at once, so no pause is waited out.
        searchView(activity).setQuery("London", true);
        StandInServer.await(() -> list.getVisibility() == View.VISIBLE);
        // The precise search for "London" gives one city, against two for the typed "Lon".
        assertEquals(1, list.getAdapter().getCount());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(mApp.getString(R.string.searching),
                shadowOf((ProgressDialog) progress).getMessage().toString());
        // The progress dialog was the latest one made, carries the searching message, and is no
        // longer showing once the result is listed.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aTermWithoutMatchShowsNotFound() throws Exception {
        SearchLocationsActivity activity = startSearch();
        // With no match the list is not the signal, so the test waits for a toast instead.
        searchView(activity).setQuery("Atlantis", true);
        StandInServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mApp.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNoConnection() {
        // goOffline points the app at a port where nothing listens, and the null active network
        // makes the device look offline.
        StandInServer.goOffline();
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SearchLocationsActivity activity = startSearch();
        searchView(activity).setQuery("Lon", false);
        // A plain idle without the 700 ms pause is enough, so the no-connection toast comes right
        // on typing, before any search is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAResultAddsTheCityAndMainActivityShowsIt() throws Exception {
        // MainActivity makes the search intent itself, and pausing and stopping it matches the
        // search screen covering it.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main.get().goToSearch();
        ShadowActivity.IntentForResult toSearch =
                shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        SearchLocationsActivity search = Robolectric.buildActivity(
                SearchLocationsActivity.class, toSearch.intent).setup().get();
        // Row 0 of the "Sea" results is Seattle, key 100003.
        shadowOf(type(search, "Sea")).performItemClick(0);

        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("100003", result.getStringExtra(EXTRA_CLIENT_ID));
        assertEquals(1, cityRows("100003"));
        assertEquals(2, SharedPreferenceUtils.getPositionOfLocationId(mApp, "100003"));
        // The next search lists it among the recent cities.
        assertEquals("Seattle / United States (Washington)", rowTitle(recentList(startSearch()), 1));

        // Back on the main screen, after the default city, its page is the one shown.
        shadowOf(main.get()).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), result);
        main.restart().resume();
        ViewPager pager = main.get().findViewById(R.id.weather_fragment_pager);
        // The pager fills from background loads, so the test waits until it holds two pages, the
        // default city and Seattle.
        StandInServer.await(() -> pager.getAdapter().getCount() == 2);
        // Gives the pager 300 ms of looper time to move to the new page before its index is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, pager.getCurrentItem());
        main.pause().stop().destroy();
    }

    @Test
    public void pickingARecentCityAddsItAgain() {
        // Seeds the recent-city preference file, named by the fragment class plus ":RecentCity",
        // with entry 0 holding a key, a display name and a timestamp.
        mApp.getSharedPreferences(SearchLocationsListPreference.class.getName() + ":RecentCity",
                Context.MODE_PRIVATE).edit()
                .putString("recentId0", "100006")
                .putString("recentName0", "Sydney / Australia (New South Wales)")
                .putLong("recentTimestamp0", 1000L).commit();
        SearchLocationsActivity activity = startSearch();
        RecyclerView recent = recentList(activity);
        assertEquals(mApp.getString(R.string.my_current_location), rowTitle(recent, 0));
        // Row 0 is My Location, so row 1 is the seeded Sydney entry.
        recent.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("100006", shadowOf(activity).getResultIntent().getStringExtra(EXTRA_CLIENT_ID));
        assertEquals(1, cityRows("100006"));
        assertEquals(1, SharedPreferenceUtils.getPositionOfLocationId(mApp, "100006"));
    }

    @Test
    public void aFullTrackedListClosesSearchWithAMessage() {
        // Fills the tracked list up to drawer_list_size_limit; the keys are plain string joins, so
        // i = 0 gives "900000" and i = 12 gives "9000012", and all stay distinct.
        int limit = mApp.getResources().getInteger(R.integer.drawer_list_size_limit);
        for (int i = 0; i < limit; i++) {
            SharedPreferenceUtils.insertLocationKeyToPrefs(mApp, "90000" + i);
        }
        SearchLocationsActivity activity = startSearch();
        // With the list full the screen finishes during its own start, cancels its result and
        // shows the list-full toast.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(mApp.getString(R.string.toast_drawer_list_full), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A server that finds nothing in the device's language: the app asks again in English.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aSearchInTheDeviceLanguageFallsBackToEnglish() throws Exception {
        String standIn = System.getProperty("weather.base.url");
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any request whose raw query lacks language=en-us gets an empty JSON array, so the
            // device-language search finds nothing.
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = "[]".getBytes("UTF-8");
            if (query.contains("language=en-us")) {
                try (InputStream in = new URL(standIn + exchange.getRequestURI().toString()
                        .substring(1)).openStream()) {
                    // The "\\A" delimiter makes the Scanner return the whole response as one
                    // token.
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
                }
            }
            // The body's length is known before writing, so it is sent as a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            System.setProperty("weather.base.url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // Under the de-rDE qualifier only the English retry returns a city for "Münch", so one
            // row proves the fallback ran.
            ListView list = type(startSearch(), "Münch");
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            server.stop(0);
            StandInServer.start();
        }
    }

    @Test
    public void myLocationGoesThroughThePermissionStepsAndTracksTheCurrentLocation()
            throws Exception {
        // What a device gives: the app's own uid named.
        shadowOf(mApp.getPackageManager()).setNameForUid(Process.myUid(), mApp.getPackageName());
        // Location services start switched off, so the flow has to pass through the
        // location-settings dialog.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        SearchLocationsActivity search = startSearch();
        // Row 0 is My Location, which opens the permission screen with request code 1.
        recentList(search).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toPermissions =
                shadowOf(search).getNextStartedActivityForResult();
        assertEquals(1, toPermissions.requestCode);

        // Caller access first: the provider opens AccessActivity over the permission screen.
        ActivityController<RequestPermissionsActivity> permissions =
                Robolectric.buildActivity(RequestPermissionsActivity.class, toPermissions.intent)
                        .setup();
        // The start made by the permission screen is read through search's shadow, because
        // Robolectric records started activities in one shared list.
        Intent toAccess = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(AccessActivity.class.getName(), toAccess.getComponent().getClassName());
        // The permission screen is paused while AccessActivity covers it.
        permissions.pause();
        AccessActivity access =
                Robolectric.buildActivity(AccessActivity.class, toAccess).setup().get();
        ((PreferenceFragment) access.getFragmentManager().findFragmentByTag(
                "LocationPreferenceFragment")).getListView().getChildAt(0).performClick();
        // Row 0 of the access preferences is clicked before Apply, which goes on to the location
        // permission.
        access.findViewById(R.id.buttonApply).performClick();

        // Apply goes on to the location permission.
        RequestPermissionsActivity afterAccess = Robolectric.buildActivity(
                RequestPermissionsActivity.class,
                shadowOf(access).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(afterAccess).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the system prompt off the list of started activities, so the next read returns the
        // settings intent.
        shadowOf(afterAccess).getNextStartedActivityForResult(); // the system's permission prompt
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no real prompt, so the grant is delivered by hand with request code 2.
        afterAccess.onRequestPermissionsResult(2,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // Location services are off: the dialog leads to their settings.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog locationOff = (AlertDialog) ShadowDialog.getLatestDialog();
        locationOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toSettings =
                shadowOf(afterAccess).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, toSettings.intent.getAction());
        // Turning location on before the settings result arrives lets the screen see it as enabled
        // and finish.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        shadowOf(afterAccess).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(afterAccess.isFinishing());

        // Back on the first permission screen, which hands its result to search.
        permissions.resume();
        assertTrue(permissions.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions.get()).getResultCode());
        // The result is passed to search by hand, under the request code it used to start the
        // permission screen.
        shadowOf(search).callOnActivityResult(toPermissions.requestCode,
                shadowOf(permissions.get()).getResultCode(), null);
        assertEquals("0", shadowOf(search).getResultIntent().getStringExtra(EXTRA_CLIENT_ID));
        assertTrue(SharedPreferenceUtils.isCurrentLocationInPrefs(mApp));
    }
}
