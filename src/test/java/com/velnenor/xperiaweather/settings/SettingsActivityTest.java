/*
 * Robolectric tests of the settings screen and of what its choices change elsewhere. Units and
 * detail slots change the main screen's text and notify widgets. The app's location switch grants
 * access and adds the current-location city. The notifications screen switches alerts per city and
 * all at once, and both licence views show the full licence text. Helpers open the settings
 * fragment, pick list values through the preference's change listener as the list dialog would,
 * read main-screen text views, and collect the components that got the settings-updated broadcast.
 */
package com.velnenor.xperiaweather.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.velnenor.xperiaweather.MainActivity;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.widget.ClockAndWeatherWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {


    /**
     * The action of the broadcast that widgets receive from the settings screen; widgetsNotified
     * filters the recorded broadcasts on it.
     */
    private static final String SETTINGS_UPDATED =
            "com.velnenor.xperiaweather.widget.ACTION_SETTINGS_UPDATED";

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Opens the settings screen as the drawer's settings button does. */
    private PreferenceFragmentCompat openSettings(ActivityController<SettingsActivity> settings) {
        // setup runs the activity through create, start and resume, so the preference fragment is
        // attached before it is looked up.
        settings.setup();
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment_layout);
    }

    /** Picks a value as the list dialog does. */
    private void choose(PreferenceFragmentCompat fragment, int key, String value) {
        ListPreference preference = (ListPreference) fragment.findPreference(mContext.getString(key));
        // The value is stored only if the change listener accepts it, so a rejected value leaves
        // the preference unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> widgetsNotified() {
        List<String> receivers = new ArrayList<>();
        // Keeps the recorded order, which lets the first test read the transparency broadcast at
        // index 2.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SETTINGS_UPDATED.equals(intent.getAction())) {
                // Each counted broadcast names its receiver class as its component, and that class
                // name is what gets collected.
                receivers.add(intent.getComponent().getClassName());
            }
        }
        return receivers;
    }

    @Test
    public void unitsDetailSlotsAndTransparencyChangeWhatTheAppAndWidgetsShow() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(mContext, MainActivity.class.getName()))
                .setup();
        MainActivity activity = main.get();
        // Waits for the metric value 9° before units change.
        StandInServer.await(() -> "9°".equals(text(activity, R.id.current_temperature_view)));
        assertEquals("5 m/s", text(activity, R.id.details_position_center));
        // The main screen stays paused while settings are open and is resumed at the end to show
        // the new values. Recorded broadcasts are cleared so that only the ones sent from settings
        // are counted.
        main.pause();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class, new Intent(activity, SettingsActivity.class));
        PreferenceFragmentCompat fragment = openSettings(settings);
        assertEquals("Settings", settings.get().getSupportActionBar().getTitle());
        assertEquals("Version 1.3.A.4.18", fragment.findPreference(
                mContext.getString(R.string.application_version_key)).getTitle().toString());
        choose(fragment, R.string.unit_format_key, "IMPERIAL");
        choose(fragment, R.string.wind_speed_unit_key, "KNOTS");
        choose(fragment, R.string.details_left_position, "UVINDEX");
        assertEquals("Fahrenheit", fragment.findPreference(
                mContext.getString(R.string.unit_format_key)).getSummary());
        assertEquals("UV index", fragment.findPreference(
                mContext.getString(R.string.details_left_position)).getSummary());
        // The temperature unit redraws both kinds of widget.
        assertEquals(2, widgetsNotified().size());
        assertTrue(widgetsNotified().contains(ClockAndWeatherWidgetProvider.class.getName()));
        SeekBarPreference transparency = (SeekBarPreference) fragment.findPreference(
                mContext.getString(R.string.widget_transparency_key));
        // The same accept-then-store step as choose, for the seek bar. This change adds a third
        // broadcast, to WidgetProvider, at index 2.
        if (transparency.callChangeListener(40)) {
            transparency.setValue(40);
        }
        assertEquals(WidgetProvider.class.getName(), widgetsNotified().get(2));
        // The seek bar value is stored and read back through WeatherApplicationSettings.
        assertEquals(40, new WeatherApplicationSettings(mContext).getWidgetTransparency());
        settings.pause().stop().destroy();

        main.resume();
        // 9 °C gives 9 × 9/5 + 32 = 48.2 °F, which is shown as 48°.
        StandInServer.await(() -> "48°".equals(text(activity, R.id.current_temperature_view)));
        // With knots chosen, the 5 m/s shown before becomes 5 × 3.6 / 1.852 ≈ 9.7, which is shown
        // as 10 kn.
        assertEquals("10 kn", text(activity, R.id.details_position_center));
        // The UV index that the server gave for London now (0 by night), as "<index> - <category>".
        try (Cursor london = WeatherProviderUtils.getAggregateDataForId(mContext, "328328", null)) {
            // The expected left slot is built from the stored UV columns, not from a fixed value.
            assertEquals(london.getInt(london.getColumnIndex("Condition_UVIndex")) + " - "
                    + london.getString(london.getColumnIndex("Condition_UVIndexText")),
                    text(activity, R.id.details_position_left));
        }
        main.pause().stop().destroy();
    }

    @Test
    public void theAppsLocationSwitchGrantsAccessAndTracksTheCurrentLocation() throws Exception {
        // The permission is granted and GPS enabled before the settings screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The app's own key names both the switch preference and the stored access state read
        // below.
        String appKey = mContext.getString(R.string.app_key_main);
        PreferenceFragmentCompat fragment = openSettings(Robolectric.buildActivity(
                SettingsActivity.class, new Intent(mContext, SettingsActivity.class)));
        SwitchPreference locationSwitch = (SwitchPreference) fragment.findPreference(appKey);
        assertFalse(locationSwitch.isChecked());

        // performClick toggles the switch through its change handling, as a tap does.
        locationSwitch.performClick();
        assertTrue(WeatherProviderUtils.readAccessState(mContext, appKey));
        assertTrue(locationSwitch.isChecked());
        assertTrue(SharedPreferenceUtils.isCurrentLocationInPrefs(mContext));
        // Waits for one city row under key "0", the key this test checks for the current location.
        StandInServer.await(() -> StandInServer.count(WeatherProviderUtils.getCityDataForId(
                mContext, "0", null)) == 1);

        // Turning the switch off clears both the access state and the current-location preference.
        locationSwitch.performClick();
        assertFalse(WeatherProviderUtils.readAccessState(mContext, appKey));
        assertFalse(locationSwitch.isChecked());
        assertFalse(SharedPreferenceUtils.isCurrentLocationInPrefs(mContext));
    }

    @Test
    public void theNotificationsScreenSetsAlertsPerCityAndItsSwitchClearsThemAll()
            throws Exception {
        Utils.insertCityToDatabase(mContext, "328328");
        Utils.insertCityToDatabase(mContext, "100003", "Seattle");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class, new Intent(mContext, SettingsActivity.class));
        // Opens the notifications screen through its preference. Its list fills later, which is
        // why the test waits for two rows.
        openSettings(settings).findPreference(mContext.getString(R.string.notifications_key))
                .performClick();
        StandInServer.await(() -> {
            ListView list = settings.get().findViewById(R.id.notification_location_list);
            return list != null && list.getCount() == 2;
        });
        ListView list = settings.get().findViewById(R.id.notification_location_list);
        // A ListView creates its child rows only when laid out, so it is measured and laid out by
        // hand, and a 2000-pixel height leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The rows come in this order, London first, and each checkbox click turns that city's
        // alert on.
        String[] names = {"London", "Seattle"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.city_name_preference))
                    .getText().toString());
            ((CheckBox) row.findViewById(R.id.checkbox_preference)).performClick();
        }
        assertTrue(alertOn("328328"));
        assertTrue(alertOn("100003"));

        // The master switch starts on. Clicking it turns every city's alert off and sets its label
        // to "Off".
        Switch master = settings.get().findViewById(R.id.switch_widget);
        assertTrue(master.isChecked());
        master.performClick();
        assertEquals("Off", ((TextView) settings.get().findViewById(R.id.switch_text)).getText());
        assertFalse(alertOn("328328"));
        assertFalse(alertOn("100003"));
        // Laid out again so the rows are rebound and show their checkboxes disabled.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertFalse(list.getChildAt(0).findViewById(R.id.checkbox_preference).isEnabled());
    }

    private boolean alertOn(String cityKey) {
        // Reads the per-city "severeAlert" flag that the checkboxes and the master switch write,
        // with false when it is unset.
        return ClientSettings.getSettingsSharedPreference(mContext, cityKey)
                .getBoolean("severeAlert", false);
    }

    @Test
    public void theLicenceDialogAndTheLicenceScreenShowTheLicenceText() throws Exception {
        // This string resource is the expected text for both the dialog and the licence screen.
        String licence = mContext.getString(R.string.license_info);
        PreferenceFragmentCompat fragment = openSettings(Robolectric.buildActivity(
                SettingsActivity.class, new Intent(mContext, SettingsActivity.class)));
        fragment.findPreference(mContext.getString(R.string.show_license_dialog_key))
                .performClick();
        // The dialog is added later under the tag "LicenseDialog" in the fragment's child manager,
        // so the test waits for it.
        StandInServer.await(() -> fragment.getChildFragmentManager()
                .findFragmentByTag("LicenseDialog") != null);
        LicenseDialog dialog = (LicenseDialog) fragment.getChildFragmentManager()
                .findFragmentByTag("LicenseDialog");
        assertEquals(licence, ((TextView) dialog.getDialog().findViewById(android.R.id.message))
                .getText().toString());

        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class,
                new Intent(mContext, LicenseActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.detail_main_list);
        // The adapter is set later, so the test waits for it before reading its single item.
        StandInServer.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(licence, list.getAdapter().getItem(0).toString());

        // A long text comes in pieces that hold all of it, also where no line end, '.' or ';'
        // follows a cut.
        String longText = licence + new String(new char[12000]).replace('\0', 'x');
        // The input is the licence plus 12000 'x' characters, a run with no line end, '.' or ';',
        // so a cut must fall inside it. Joining every adapter item must give back exactly the
        // input, with nothing lost or repeated.
        activity.setLicenseText(new SpannableStringBuilder(longText));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(list.getAdapter().getItem(i));
        }
        assertEquals(longText, shown.toString());
    }
}
