/*
 * Robolectric tests of AlertsNotificationReceiver. Each test inserts cities with
 * Utils.insertCityToDatabase and waits on StandInServer.await until the provider holds their
 * conditions, forecasts and alert rows. It then switches alert notifications on per city and fires
 * the receiver with an explicit broadcast that carries the city key as the "id" extra. The check
 * helper idles the main looper so the broadcast is handled before the shadow notification manager
 * is read, looking the notification up by tag equal to the city key and id equal to the key's
 * hashCode. The tests then change alert rows, stored settings and notification state to see which
 * alerts get posted.
 */
package com.velnenor.xperiaweather.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.xperiaweather.ChromeCustomTabActivity;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsNotificationReceiverTest {


    private Context mContext;
    /**
     * The real manager is used for channels and cancelAll, while its shadow in mNotifications
     * exposes what was posted.
     */
    private NotificationManager mManager;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        // Started first in each run, before the application context is read and any city is
        // inserted.
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = shadowOf(mManager);
    }

    /**
     * Counts one city's rows in a provider table by appending the city key to the table URI, then
     * hands the query's cursor to StandInServer.count.
     */
    private int count(Uri table, String cityKey) {
        return StandInServer.count(mContext.getContentResolver().query(
                Uri.withAppendedPath(table, cityKey), null, null, null, null));
    }

    /** Tracks the city, waits for its weather and alerts from the server, turns alerts on. */
    private void trackWithAlertsOn(String cityKey, String name, int alerts) throws Exception {
        Utils.insertCityToDatabase(mContext, cityKey, name);
        // The condition needs exactly one conditions row, five forecast rows and the expected
        // number of alert rows, so alerts are switched on only once the data the receiver reads is
        // in place.
        StandInServer.await(() -> count(WeatherProviderContract.Uris.CONDITIONS, cityKey) == 1
                && count(WeatherProviderContract.Uris.FORECASTS, cityKey) == 5
                && count(WeatherProviderContract.Uris.ALERTS, cityKey) == alerts);
        // Without this per-city flag nothing is posted, as the last step of the second test shows.
        SharedPreferenceUtils.enableAlertNotifications(mContext, cityKey, true);
    }

    /** Sends the broadcast as the main screen's refresh does, and returns the posted alert. */
    private Notification check(String cityKey) {
        // An explicit intent names the receiver class, so only it gets the broadcast, and the "id"
        // extra names the city.
        mContext.sendBroadcast(new Intent(mContext, AlertsNotificationReceiver.class)
                .putExtra("id", cityKey));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // lookup below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under that tag and id, which the assertNull checks
        // rely on; for example, key "100003" is looked up with id "100003".hashCode().
        return mNotifications.getNotification(cityKey, cityKey.hashCode());
    }

    @Test
    public void aNewAlertIsPostedAndOnceTappedOrDismissedNotPostedAgain() throws Exception {
        trackWithAlertsOn("100003", "Seattle", 2);
        // London is inserted with a null name, so only its alert text is checked below, not its
        // title.
        trackWithAlertsOn("328328", null, 1);

        Notification seattle = check("100003");
        assertEquals("severeWeatherAlertChannel", seattle.getChannelId());
        // The channel must have been created as well as named on the notification.
        assertNotNull(mManager.getNotificationChannel("severeWeatherAlertChannel"));
        assertEquals("Seattle", seattle.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Flood Watch", seattle.extras.getString(Notification.EXTRA_TEXT));
        Notification london = check("328328");
        assertEquals("Yellow warning for wind", london.extras.getString(Notification.EXTRA_TEXT));

        // Tapping opens the alert's page and takes the notification away.
        seattle.contentIntent.send();
        // Runs the work of the pending intent before the started activity and the notification are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChromeCustomTabActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url_to_open").contains("weather-warnings"));
        assertNull(mNotifications.getNotification("100003", "100003".hashCode()));
        // London's alert is dismissed through its delete intent instead. cancelAll then empties
        // the shadow, so the null results afterwards can only mean nothing new was posted.
        london.deleteIntent.send();
        mManager.cancelAll();

        // The alerts are the same as before, so after the tap and the dismissal neither city gets
        // a notification again.
        assertNull(check("100003"));
        assertNull(check("328328"));
    }

    @Test
    public void onlyAlertsOfPriority70OrLessWithANewTextAndTheSettingOnArePosted()
            throws Exception {
        trackWithAlertsOn("100003", "Seattle", 2);
        ContentValues priority = new ContentValues();
        // 71 is one above the limit named by the test, so nothing is posted; 70 is the highest
        // value that still posts.
        priority.put("Alert_Priority", 71);
        // The update has no selection, so every alert row of the city takes the new priority.
        mContext.getContentResolver().update(Uri.withAppendedPath(
                WeatherProviderContract.Uris.ALERTS, "100003"), priority, null, null);
        assertNull(check("100003"));

        priority.put("Alert_Priority", 70);
        mContext.getContentResolver().update(Uri.withAppendedPath(
                WeatherProviderContract.Uris.ALERTS, "100003"), priority, null, null);
        assertNotNull(check("100003"));
        // Clears what was posted so the next check reflects only the next broadcast.
        mManager.cancelAll();

        // The last alert text seen is not posted again; another text is.
        ClientSettings.getSettingsSharedPreference(mContext, "100003").edit()
                .putString("AlertSummary", "Flood Watch").apply();
        // The stored AlertSummary equals the alert's text "Flood Watch", so nothing is posted,
        // while a different stored text lets the same alert post.
        assertNull(check("100003"));
        ClientSettings.getSettingsSharedPreference(mContext, "100003").edit()
                .putString("AlertSummary", "Earlier alert").apply();
        assertNotNull(check("100003"));
        mManager.cancelAll();

        // With AlertSummary removed, the disabled per-city flag is the only thing that keeps the
        // alert from being posted.
        SharedPreferenceUtils.enableAlertNotifications(mContext, "100003", false);
        ClientSettings.getSettingsSharedPreference(mContext, "100003").edit()
                .remove("AlertSummary").apply();
        assertNull(check("100003"));
    }
}
