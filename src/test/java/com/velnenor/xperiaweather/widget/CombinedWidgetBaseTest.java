/*
 * Robolectric tests for the clock-and-weather widgets of ClockAndWeatherWidgetProvider and
 * LegacyWidgetProvider, driven through WidgetHost, which binds widgets at given dp sizes, sends
 * the host's broadcasts and returns the views the shadow AppWidgetManager holds for each id. A
 * test typically grants location access, adds cities or sets an alarm, binds and updates, and then
 * checks views by id. Work that finishes later, after a broadcast, a content change or a
 * configuration change, is awaited with StandInServer.await on a condition. Timeouts are reached
 * by advancing the main looper's clock.
 */
package com.velnenor.xperiaweather.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;

import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.lib.RequestPermissionsActivity;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static com.velnenor.xperiaweather.widget.WidgetHost.app;
import static com.velnenor.xperiaweather.widget.WidgetHost.manager;
import static com.velnenor.xperiaweather.widget.WidgetHost.shown;
import static com.velnenor.xperiaweather.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CombinedWidgetBaseTest {

    /**
     * Runs before every test; addCity waits for weather fetched from the server started here.
     */
    @Before
    public void setUp() throws Exception {
        WidgetHost.start();
    }

    /** The small layouts put the weather beside the clock instead of under it. */
    private static boolean isSmall(int widgetId) {
        // The cast assumes the widget's root view is a LinearLayout. A horizontal root is taken as
        // a small layout and a vertical one as a large layout.
        return ((LinearLayout) manager().getViewFor(widgetId)).getOrientation()
                == LinearLayout.HORIZONTAL;
    }

    /**
     * Registers an alarm clock one hour ahead, so that a next-alarm query finds it. It returns the
     * trigger time in milliseconds so that callers can format the expected text.
     */
    private static long setAlarmInAnHour() {
        // 3,600,000 ms is 60 minutes.
        long time = System.currentTimeMillis() + 3600000;
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new AlarmManager.AlarmClockInfo(time, null),
                PendingIntent.getBroadcast(app(), 0, new Intent("alarm"), 0));
        return time;
    }

    @Test
    public void showTheClockTheNextAlarmAndTheCurrentLocationWeather() throws Exception {
        WidgetHost.allowLocation();
        WidgetHost.addCity("100006", "Sydney", true);
        // The pattern follows the device's 12/24-hour setting, so an alarm at 14:05 is expected as
        // "14:05" or "2:05". The check below uses contains because the alarm view may hold more
        // than the time.
        String alarmTime = new SimpleDateFormat(DateFormat.is24HourFormat(app()) ? "H:mm" : "h:mm")
                .format(new Date(setAlarmInAnHour()));
        // Ids 1 and 3 are bound at 300 x 300 dp and ids 2 and 4 at 200 x 100 dp, so only the even
        // ids should get a small layout.
        WidgetHost.bind(ClockAndWeatherWidgetProvider.class, 1, 300, 300);
        WidgetHost.bind(ClockAndWeatherWidgetProvider.class, 2, 200, 100);
        WidgetHost.bind(LegacyWidgetProvider.class, 3, 300, 300);
        WidgetHost.bind(LegacyWidgetProvider.class, 4, 200, 100);
        // A single APPWIDGET_UPDATE carries both ids of one provider.
        WidgetHost.update(ClockAndWeatherWidgetProvider.class, 1, 2);
        WidgetHost.update(LegacyWidgetProvider.class, 3, 4);

        for (int id = 1; id <= 4; id++) {
            View widget = manager().getViewFor(id);
            assertTrue(shown(widget, R.id.widget_clock_touch_area));
            assertTrue(shown(widget, R.id.alarm) && text(widget, R.id.alarm).contains(alarmTime));
            assertFalse(shown(widget, R.id.combined_widget_setup));
            assertEquals("27°", text(widget, R.id.widget_current_temperature));
            assertEquals("Sydney", text(widget, R.id.widget_city_name));
            // Even ids were bound at 200 x 100: for example, id 2 expects a horizontal root and id
            // 3 a vertical one.
            assertEquals(id % 2 == 0, isSmall(id));
        }
    }

    @Test
    public void withoutLocationAccessTheSetupButtonStartsTheAccessFlow() throws Exception {
        WidgetHost.bind(ClockAndWeatherWidgetProvider.class, 1, 300, 300);
        View widget = WidgetHost.update(ClockAndWeatherWidgetProvider.class, 1);
        assertFalse(shown(widget, R.id.alarm));
        assertFalse(shown(widget, R.id.widget_weather_touch_area));
        assertTrue(shown(widget, R.id.combined_widget_setup));

        // Without allowLocation the widget shows the setup button in place of the alarm and the
        // weather.
        widget.findViewById(R.id.combined_widget_setup).performClick();
        // The activity start follows the click asynchronously. getNextStartedActivity consumes the
        // intent, so the test peeks until an intent is there.
        StandInServer.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent access = shadowOf(app()).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(),
                access.getComponent().getClassName());
        // The access flow needs the caller components as a Parcelable array extra.
        assertNotNull(access.getParcelableArrayExtra("extra_caller_component_name"));
    }

    @Test
    public void aConfigurationChangeResendsReconfigureAndTheyRedraw() throws Exception {
        WidgetHost.bind(ClockAndWeatherWidgetProvider.class, 1, 300, 300);
        WidgetHost.bind(LegacyWidgetProvider.class, 2, 300, 300);
        WidgetHost.update(ClockAndWeatherWidgetProvider.class, 1, 2);
        // In portrait, both 300 x 300 widgets start with large layouts.
        assertFalse(isSmall(1) || isSmall(2));

        // Adds the landscape qualifier to the current configuration. The next line delivers that
        // configuration to the application so that the widgets can react to it.
        RuntimeEnvironment.setQualifiers("+land");
        app().onConfigurationChanged(app().getResources().getConfiguration());
        // Landscape always takes the small layouts.
        StandInServer.await(() -> isSmall(1) && isSmall(2));
        // getBroadcastIntents records every broadcast sent. The legacy provider must have received
        // a ReconfigureWidget addressed to its own component.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent ->
                "WidgetUtils.ReconfigureWidget".equals(sent.getAction())
                && new ComponentName(app(), LegacyWidgetProvider.class)
                        .equals(sent.getComponent())));
    }

    @Test
    public void removingAClockWidgetDropsItsBinding() throws Exception {
        Class<?>[] providers = {ClockAndWeatherWidgetProvider.class, LegacyWidgetProvider.class};
        for (int id = 1; id <= 2; id++) {
            WidgetHost.bind(providers[id - 1], id, 300, 300);
            // Saves a client id first, so that deletion has a binding to remove.
            WidgetUtils.saveWidgetClientIdInPreferences(app(), id, "0", false, false);
            // The host's APPWIDGET_DELETED broadcast goes to each provider for its own widget id.
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .setComponent(new ComponentName(app(), providers[id - 1]))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
        // Both bindings must disappear; a null value means no id is stored for the widget.
        StandInServer.await(() -> WidgetUtils.loadWidgetClientIdFromPreferences(app(), 1) == null
                && WidgetUtils.loadWidgetClientIdFromPreferences(app(), 2) == null);
    }

    @Test
    public void loadingShowsProgressThenAPlaceholderUntilKeyZeroBringsTheCurrentLocation()
            throws Exception {
        WidgetHost.allowLocation();
        WidgetHost.bind(ClockAndWeatherWidgetProvider.class, 1, 300, 300);
        View widget = WidgetHost.update(ClockAndWeatherWidgetProvider.class, 1);
        // Right after the update there is no weather yet, so the progress bar is showing.
        assertTrue(shown(widget, R.id.progress_bar));
        assertFalse(shown(widget, R.id.combined_widget_setup));

        // Runs main-looper tasks due within 10 seconds, which includes the loading timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertFalse(shown(widget, R.id.progress_bar));
        assertEquals("--", text(widget, R.id.widget_current_temperature));
        // This click starts MainActivity without an await, unlike the setup button above.
        widget.findViewById(R.id.widget_weather_touch_area).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The provider's changes for key "0" redraw the widget and record the city behind it.
        WidgetHost.addCity("100006", "Sydney", true);
        StandInServer.await(() -> "Sydney".equals(
                text(manager().getViewFor(1), R.id.widget_city_name)));
        // Drawing key "0" also stores the real key of the current-location city.
        assertEquals("100006", SharedPreferenceUtils.getCurrentLocationRealId(app()));
    }

    @Test
    public void theSmallLayoutIsChosenBelowTheSizeThatLeavesRoomForTheAlarm() {
        // Current 300 x 150 dp against the requested 250 x 110 (density 1).
        int[] size = {300, 150, 250, 110};
        String clock = ClockAndWeatherWidgetProvider.class.getSimpleName();
        // Without an alarm, 300 x 150 is enough for the full layout.
        assertEquals(R.layout.clock_weather_widget,
                WidgetUtils.neededClockAndWeatherLayout(app(), size, clock));
        // With an alarm set, the same size no longer leaves room, so the small layout is chosen.
        setAlarmInAnHour();
        assertEquals(R.layout.clock_weather_widget_small_size,
                WidgetUtils.neededClockAndWeatherLayout(app(), size, clock));
        // The provider's simple name selects the legacy variant of the small layout.
        assertEquals(R.layout.legacy_clock_weather_widget_small_size,
                WidgetUtils.neededClockAndWeatherLayout(app(), size,
                        LegacyWidgetProvider.class.getSimpleName()));
    }
}
