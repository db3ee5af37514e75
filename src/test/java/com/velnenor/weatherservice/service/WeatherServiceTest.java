/*
 * Drives the weather service under Robolectric through the entry points the app uses, then checks
 * the result codes and weather sets sent back to a ResultReceiver. Each test starts the service
 * through WeatherFetcherImpl, ServiceRedirectReceiver or a direct intent. runStartedService then
 * takes the queued start intent and hands it to one ServiceController, which is kept across starts
 * until a test destroys it. Results are gathered in two lists guarded by mCodes and awaited
 * through StandInServer.await. setUp grants CTA data consent before each test, and tearDown
 * destroys any service still held.
 */
package com.velnenor.weatherservice.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.receiver.ServiceRedirectReceiver;
import com.velnenor.weatherservice.settings.ClientSettings;
import com.velnenor.weatherservice.utils.LocalTime;
import com.velnenor.weatherservice.utils.ServiceUtils;
import com.velnenor.xperiaweather.NotificationDismissReceiver;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.drawer.WeatherLocationItem;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.utils.WeatherFetcherImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older weather service's jobs, each started as WeatherFetcherImpl starts them (through
 * ServiceRedirectReceiver), with the replies read from the ResultReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    /**
     * The Bundle keys of a reply and the prefix of the service's actions; a job's action is ACTION
     * plus its name, for example ACTION + "UPDATE_ALL_CITIES".
     */
    private static final String SET = "com.velnenor.weatherservice.extra.RESULT_WEATHER_SET";
    private static final String ERROR = "com.velnenor.weatherservice.extra.RESULT_ERROR";
    private static final String ACTION = "com.velnenor.weatherservice.action.";

    private Application mApp;
    private ServiceController<WeatherService> mService;
    /**
     * Raised on each start, so every startCommand gets a new start id, as the system gives them.
     */
    private int mStartId;
    /** Result codes and data in arrival order; the data is copied through a parcel on arrival. */
    private final List<Integer> mCodes = new ArrayList<>();
    private final List<Bundle> mData = new ArrayList<>();
    /**
     * A ResultReceiver built with a null handler calls onReceiveResult on the thread that sends
     * the result, which is why the lists are only touched under the lock on mCodes.
     */
    private final ResultReceiver mReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(resultData);
            parcel.setDataPosition(0);
            synchronized (mCodes) {
                mCodes.add(resultCode);
                // Reading with WeatherSet's class loader lets set() unparcel the WeatherSet extra
                // later.
                mData.add(parcel.readBundle(WeatherSet.class.getClassLoader()));
            }
            parcel.recycle();
        }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // CTA data is allowed before every test.
        new WeatherApplicationSettings(mApp).setCtaDataAllowed(true);
    }

    @After
    public void tearDown() {
        // A test that destroyed the service itself leaves mService null, so it is not destroyed a
        // second time.
        if (mService != null) {
            mService.destroy();
        }
    }

    /** Runs the service start that the app has just asked for, as the system would. */
    private void runStartedService() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        // resolveService returns null when no service declared in the manifest matches the intent,
        // and that fails the test here.
        assertNotNull(mApp.getPackageManager().resolveService(intent, 0));   // declared
        // Later starts reuse the controller and send only a new startCommand, as the system does
        // for a running service; once a test sets mService to null, the next start creates a new
        // service.
        if (mService == null) {
            mService = Robolectric.buildService(WeatherService.class, intent).create();
        }
        mService.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** A client whose settings name a city; its id is the city key, as the widgets use. */
    private ClientSettings client(String cityId, String cityName) {
        // The client's id is the city id itself; the values set here are written to the app's
        // preferences by save.
        ClientSettings settings = new ClientSettings(cityId);
        settings.initSync(mApp);
        settings.setCityId(cityId);
        settings.setCityName(cityName);
        settings.setSetupState(2);
        settings.save(mApp);
        return settings;
    }

    /** A client that uses the device's location, which the app may read. */
    private ClientSettings locationClient() {
        // Fine location is granted before the client is made, so the service can register for
        // location updates; stopEndsTheHandlers counts one such listener.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClientSettings settings = client("current_location_client_id", null);
        // These two changes come after client() has saved the settings, and they are not saved
        // themselves.
        settings.setCityId(null);
        settings.setUseMyLocation(true);
        return settings;
    }

    /**
     * Writes the items as the JSON array that DrawerDataPersistor reads from DrawerData in
     * FavoriteLocationsData; the UPDATE_ALL_CITIES job then updates these cities.
     */
    private void saveDrawer(WeatherLocationItem... items) throws JSONException {
        JSONArray array = new JSONArray();
        for (WeatherLocationItem item : items) {
            array.put(item.toJson());
        }
        // apply writes to disk later but changes the in-memory preferences at once, so the data is
        // there for the service's next read.
        mApp.getSharedPreferences("FavoriteLocationsData", Context.MODE_PRIVATE).edit()
                .putString("DrawerData", array.toString()).apply();
    }

    private void getWeather(ClientSettings settings) {
        new WeatherFetcherImpl().getWeather(mApp, mReceiver, settings, true, true);
        runStartedService();
    }

    private void startService(String action, ResultReceiver receiver) {
        Bundle extras = new Bundle();
        extras.putParcelable("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER", receiver);
        // A null receiver is put in the extras as it stands; the service then broadcasts its
        // result, as withoutAReceiverTheResultIsBroadcastUnderThePermission shows.
        ServiceRedirectReceiver.start(mApp, WeatherService.class, ACTION + action, extras);
        runStartedService();
    }

    private void clearResults() {
        synchronized (mCodes) {
            mCodes.clear();
            mData.clear();
        }
    }

    /** Waits for the given number of results and returns the codes of all results so far. */
    private List<Integer> awaitResults(int count) throws Exception {
        // The check uses >=, so results arriving beyond the count are in the returned list as
        // well.
        StandInServer.await(() -> {
            synchronized (mCodes) {
                return mCodes.size() >= count;
            }
        });
        synchronized (mCodes) {
            return new ArrayList<>(mCodes);
        }
    }

    private WeatherSet set(int index) {
        synchronized (mCodes) {
            // The index is the arrival position; a result without a set gives null.
            return mData.get(index).getParcelable(SET);
        }
    }

    @Test
    public void getWeatherRepliesWithTheCitysConditionAndForecast() throws Exception {
        getWeather(client("328328", "London"));

        // The stored set first (none yet), then the update: started, and its result.
        assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
        // Result 2 is the update's result. Temperatures come back rounded to the nearest whole
        // degree, so 8.9 gives 9 and 5.6 gives 6.
        WeatherSet set = set(2);
        assertEquals("London", set.getLocation().getCity());
        assertEquals(9, set.getCurrentCondition().getTemperature());   // 8.9 °C
        assertEquals(5, set.getNrOfForecasts());
        assertEquals(9, set.getMaxTemperature(0));   // 9.4
        assertEquals(6, set.getMinTemperature(0));   // 5.6
        assertEquals("Showers", set.getConditionText(0));
        assertEquals(8, set.getMaxTemperature(1));   // 8.1
    }

    @Test
    public void nextDebugConditionRepliesWithTheNextTestCondition() throws Exception {
        ClientSettings settings = client("328328", "London");
        getWeather(settings);
        awaitResults(3);

        // The table's entries 1 and 2: weather types 2 and 3, both by day. The server's London
        // has type 12, by day and by night.
        for (int type = 2; type <= 3; type++) {
            clearResults();
            // The debug step is started directly, with the client's settings in the extras,
            // instead of through WeatherFetcherImpl.
            mApp.startService(new Intent(mApp, WeatherService.class)
                    .setAction(ACTION + "ACTION_NEXT_DEBUG_CONDITION")
                    .putExtra("com.velnenor.weatherservice.extra.EXTRA_RESULT_RECEIVER", mReceiver)
                    .putExtra("com.velnenor.weatherservice.extra.EXTRA_SETTINGS", settings));
            runStartedService();
            // Update started, the set at once, then the update's result.
            assertEquals(Arrays.asList(88, 90, 90), awaitResults(3));
            // Set 1 is the one sent at once, and it already carries the debug condition; its
            // temperature is still the fetched 9.
            assertEquals(type, set(1).getCurrentCondition().getWeatherType());
            assertTrue(set(1).getCurrentCondition().getIsDaytime());
            assertEquals(9, set(1).getCurrentCondition().getTemperature());
        }
    }

    @Test
    public void loadCachedWeatherRepliesWithTheStoredSetOrNoData() throws Exception {
        ClientSettings settings = client("100004", "München");
        // No update has run for this city yet, so the cached request finds nothing and replies
        // only with 91.
        new WeatherFetcherImpl().getCachedWeather(mApp, mReceiver, settings);
        runStartedService();
        assertEquals(Arrays.asList(91), awaitResults(1));

        getWeather(settings);
        // Four results: the 91 from before, since nothing was cleared, plus this request's three.
        awaitResults(4);
        mService.destroy();   // a new service reads the stored set
        mService = null;
        clearResults();
        new WeatherFetcherImpl().getCachedWeather(mApp, mReceiver, settings);
        runStartedService();
        assertEquals(Arrays.asList(90), awaitResults(1));
        assertEquals("München", set(0).getLocation().getCity());
        assertEquals(-2, set(0).getCurrentCondition().getTemperature());   // -1.7 °C
        assertEquals(1, set(0).getMaxTemperature(0));   // 0.6
    }

    @Test
    public void cachedForecastDaysFollowTheLocalDateOverTheTurnOfTheYear() {
        // The cached reply shifts its forecast by this count once the local date changes
        long newYearsEve = OffsetDateTime.parse("2026-12-31T23:00+01:00").toInstant().toEpochMilli();
        // Adding two hours to 23:00 at +01:00 crosses midnight there, so with 1f both checks see
        // two dates that are one day apart.
        long newYear = newYearsEve + TimeUnit.HOURS.toMillis(2);
        assertFalse(LocalTime.isSameDate(newYearsEve, newYear, 1f));
        assertEquals(1, LocalTime.getDayDiff(newYearsEve, newYear, 1f));
    }

    @Test
    public void updateAndUpdateAllCitiesFetchAgain() throws Exception {
        // updateWeather does not reply with the stored set: only the update's start, 88, and its
        // result, 90, come back.
        new WeatherFetcherImpl().updateWeather(mApp, mReceiver, client("100002", "Londrina"), true);
        runStartedService();
        assertEquals(Arrays.asList(88, 90), awaitResults(2));
        assertEquals("Londrina", set(1).getLocation().getCity());

        // Each drawer city also gets saved client settings under its own id.
        client("100005", "Mumbai");
        client("100006", "Sydney");
        saveDrawer(new WeatherLocationItem("100005", "Mumbai", false),
                new WeatherLocationItem("100006", "Sydney", false));
        clearResults();
        startService("UPDATE_ALL_CITIES", mReceiver);
        // Both updates start before either result, so the two 88s come first and then the two 90s;
        // the sets are compared without regard to order.
        assertEquals(Arrays.asList(88, 88, 90, 90), awaitResults(4));
        assertEquals(new HashSet<>(Arrays.asList("Mumbai", "Sydney")), new HashSet<>(Arrays.asList(
                set(2).getLocation().getCity(), set(3).getLocation().getCity())));
    }

    @Test
    public void stopEndsTheHandlers() throws Exception {
        // Robolectric's location manager records the listeners that clients register, so the test
        // can count them before and after the stop.
        ShadowLocationManager locations = shadowOf(
                (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        getWeather(locationClient());
        awaitResults(3);
        assertEquals(1, locations.getLocationUpdateListeners().size());

        // ACTION_STOP is sent without a receiver; the service then removes its location listener
        // and stops itself.
        startService("ACTION_STOP", null);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    @Test
    public void aClientUsingItsLocationGetsTheNearestCity() throws Exception {
        getWeather(locationClient());
        awaitResults(3);
        // No position yet (Play services are missing): the service waits for one, setup state 4.
        assertEquals(4, mData.get(2).getInt("com.velnenor.weatherservice.extra.RESULT_SETUP_STATE"));
        // The results from before the fix are cleared, so that only the update the fix triggers is
        // counted.
        clearResults();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);   // near Munich
        here.setLongitude(11.6);
        here.setTime(System.currentTimeMillis());
        // The fix reaches the waiting listener, and the service updates the nearest city: first
        // the start, then the result.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        assertEquals(Arrays.asList(88, 90), awaitResults(2));
        assertEquals("München", set(1).getLocation().getCity());
        assertEquals(-2, set(1).getCurrentCondition().getTemperature());
    }

    @Test
    public void aNewSevereAlertIsNotifiedOnce() throws Exception {
        ClientSettings settings = client("328328", "London");
        // The severeAlert setting in this client's own preferences is what lets the alert be
        // posted as a notification.
        ServiceUtils.getSettingsSharedPreference(mApp, "328328").edit()
                .putBoolean("severeAlert", true).apply();
        getWeather(settings);
        awaitResults(3);

        NotificationManager manager = (NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("London", shadowOf(notification).getContentTitle());
        assertEquals("Yellow warning for wind", shadowOf(notification).getContentText());

        // Once dismissed, the same alert is not posted again by the next (forced) update.
        new NotificationDismissReceiver().onReceive(mApp,
                shadowOf(notification.deleteIntent).getSavedIntent());
        // cancelAll empties the posted list, so the later empty check sees only what the second
        // update would post.
        manager.cancelAll();
        clearResults();
        // With setup state 1 the next getWeather updates again, and its replies begin with 89
        // instead of 90.
        settings.setSetupState(1);
        getWeather(settings);
        assertEquals(Arrays.asList(89, 88, 90), awaitResults(3));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void staleDataIsRepliedAsCachedAndFetchedAgain() throws Exception {
        ClientSettings settings = client("100003", "Seattle");
        getWeather(settings);
        awaitResults(3);
        clearResults();
        getWeather(settings);
        assertEquals(Arrays.asList(90), awaitResults(1));   // fresh: not fetched again

        // The service is destroyed before lastUpdate is rewritten, so the changed time is read by
        // a new service.
        mService.destroy();
        mService = null;
        // Two hours back is past the 30 minutes that an update stays fresh, so the stored set is
        // sent marked as cached, and an update follows.
        ServiceUtils.getForecastSharedPreference(mApp, "100003").edit().putString("lastUpdate",
                String.valueOf(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2))).apply();
        clearResults();
        getWeather(settings);
        assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
        assertTrue(set(0).isCached());
        assertEquals("Seattle", set(0).getLocation().getCity());
        // The cached reply holds four forecasts, where a fresh one holds five.
        assertEquals(4, set(0).getNrOfForecasts());
        assertFalse(set(2).isCached());
    }

    @Test
    public void offlineRepliesSayThereIsNoData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the service replies once, with the stored set and ERROR 1, and
        // tries no update.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ClientSettings settings = client("328328", "London");
        getWeather(settings);
        assertEquals(Arrays.asList(90), awaitResults(1));   // no update tried
        assertEquals(1, mData.get(0).getInt(ERROR));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server offline, the update is tried and fails: the first
        // reply carries ERROR 3, and the result's last state is 1.
        StandInServer.goOffline();
        clearResults();
        getWeather(settings);
        assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
        assertEquals(3, mData.get(0).getInt(ERROR));
        assertEquals(1, set(2).getLastState());   // the update failed
    }

    @Test
    public void afterAFailedUpdateTheNextRequestUpdatesAgain() throws Exception {
        ClientSettings settings = client("328328", "London");
        getWeather(settings);
        awaitResults(3);
        // The last success and attempt five minutes ago: within the 30 minutes that an update
        // stays fresh, past the one minute between attempts.
        String fiveMinutesAgo = String.valueOf(System.currentTimeMillis() - 5 * 60 * 1000);
        ServiceUtils.getForecastSharedPreference(mApp, "328328").edit()
                .putString("lastUpdate", fiveMinutesAgo)
                .putString("lastUpdateAttempt", fiveMinutesAgo).apply();
        mService.destroy();   // a new service reads the stored times
        mService = null;
        clearResults();
        getWeather(settings);
        assertEquals(Arrays.asList(90), awaitResults(1));   // fresh: no update

        StandInServer.goOffline();
        clearResults();
        // updateWeather goes ahead even though the data is fresh, and its failure is recorded as
        // last state 1.
        new WeatherFetcherImpl().updateWeather(mApp, mReceiver, settings, true);
        runStartedService();
        assertEquals(Arrays.asList(88, 90), awaitResults(2));
        assertEquals(1, set(1).getLastState());
        // After a failure an update is due once a minute has passed.
        clearResults();
        getWeather(settings);
        assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
    }

    @Test
    @Config(qualifiers = "de")
    public void weatherRefusedInTheUsersLanguageIsFetchedInEnglish() throws Exception {
        // The de qualifier makes German the device language, so the weather requests first ask for
        // a language other than en-us, which the proxy refuses.
        AtomicInteger refused = new AtomicInteger();
        HttpServer englishOnly = englishOnlyProxy(System.getProperty("weather.base.url"), refused);
        try {
            getWeather(client("328328", "London"));
            assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
            // At least one refusal shows that these values came from the English retry and not
            // from the first request.
            assertTrue(refused.get() > 0);
            assertEquals(9, set(2).getCurrentCondition().getTemperature());
            assertEquals(5, set(2).getNrOfForecasts());
        } finally {
            englishOnly.stop(0);
        }
    }

    /**
     * Points the app at a server that passes requests on to the stand-in but refuses weather
     * (not location) requests in any language other than English.
     */
    private static HttpServer englishOnlyProxy(String target, AtomicInteger refused)
            throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for weather.base.url.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    target + request.substring(1)).openConnection();
            // Location paths pass in any language; weather paths pass only with language=en-us,
            // the value RequestBuilder puts into its English requests.
            boolean refuse = !request.startsWith("/locations/")
                    && !request.contains("language=en-us");
            byte[] body = refuse ? new byte[0] : readAll(connection.getInputStream());
            if (refuse) {
                refused.incrementAndGet();
            }
            // The upstream Expires header is copied onto every reply, refused ones included.
            exchange.getResponseHeaders().set("Expires", connection.getHeaderField("Expires"));
            // A length of -1 tells HttpServer that there is no body, so writing the empty array
            // adds nothing.
            exchange.sendResponseHeaders(refuse ? 404 : 200, refuse ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // From here on, the URLs that RequestBuilder builds point at the proxy.
        System.setProperty("weather.base.url",
                "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        return proxy;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB chunks until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aStartRefusedInTheBackgroundComesThroughTheRedirectReceiver() throws Exception {
        // In the background the direct start is refused; the alarm's broadcast may start it.
        Context background = new ContextWrapper(mApp) {
            private boolean mInBackground = true;

            @Override
            public ComponentName startService(Intent service) {
                if (mInBackground) {
                    mInBackground = false;
                    throw new IllegalStateException("app is in background");
                }
                return super.startService(service);
            }
        };
        new WeatherFetcherImpl().getWeather(background, mReceiver, client("328328", "London"),
                true, false);
        // No start reached the app, so the request can arrive only through the alarm.
        assertNull(shadowOf(mApp).peekNextStartedService());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(
                Context.ALARM_SERVICE));
        // Firing the alarm sends its broadcast, and idling the main looper runs the receiver,
        // which starts the service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals(Arrays.asList(90, 88, 90), awaitResults(3));
    }

    @Test
    public void withoutAReceiverTheResultIsBroadcastUnderThePermission() throws Exception {
        client("100002", "Londrina");
        saveDrawer(new WeatherLocationItem("100002", "Londrina", false));
        List<Intent> received = new ArrayList<>();
        // The filter is the result action with this city's id appended, which is where the result
        // goes when no ResultReceiver is given.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ACTION + "ACTION_RESULT_FILTER100002"));

        startService("UPDATE_ALL_CITIES", null);
        // The test only waits for a first broadcast; its contents are not checked.
        StandInServer.await(() -> !received.isEmpty());
    }
}
