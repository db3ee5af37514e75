/*
 * Tests AccessActivity, the screen where the user allows the app location access. startAccess
 * calls WeatherProviderUtils.requestAccess, takes the intent that call started, and builds the
 * activity from it, so the screen opens as the provider opens it. appEntry clicks the first list
 * row and returns the app's checkbox preference, keyed by package name, while allowed reads the
 * stored choice through isAllowedForPackage. The tests leave the screen by Apply, Cancel or the
 * Home key, then check the stored choice and what is started or broadcast next.
 */
package com.velnenor.xperiaweather.provider.location;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Process;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.preference.CheckBoxPreference;

import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.provider.R;
import com.velnenor.xperiaweather.provider.lib.RequestPermissionsActivity;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // What a device gives: the app's own uid named.
        shadowOf(mApp.getPackageManager()).setNameForUid(Process.myUid(), mApp.getPackageName());
    }

    /** The access screen as the provider opens it when the app asks for location access. */
    private AccessActivity startAccess() {
        // The intent this call starts must name AccessActivity. The activity is then built from
        // that same intent, extras included.
        WeatherProviderUtils.requestAccess(mApp, null);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccessActivity.class, intent).setup().get();
    }

    private CheckBoxPreference appEntry(AccessActivity activity) {
        // The fragment is found by its tag. Its first list row is clicked before the app's entry
        // is read by package name.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("LocationPreferenceFragment");
        fragment.getListView().getChildAt(0).performClick();
        return (CheckBoxPreference) fragment.findPreference(mApp.getPackageName());
    }

    private boolean allowed() {
        return AccessActivity.isAllowedForPackage(mApp, mApp.getPackageName());
    }

    @Test
    public void listsTheAppAndApplyStoresTheChoiceAndGoesOnToThePermissionStep() {
        AccessActivity activity = startAccess();
        CheckBoxPreference entry = appEntry(activity);
        assertEquals(mApp.getString(com.velnenor.xperiaweather.R.string.location_access_title),
                entry.getTitle().toString());
        assertEquals(mApp.getString(com.velnenor.xperiaweather.R.string.location_access_rationale),
                entry.getSummary().toString());
        assertNotNull(entry.getIcon());
        // The entry shows as checked, yet the cancel test shows allowed() is still false until
        // Apply is pressed.
        assertTrue(entry.isChecked());

        // Apply must store the choice, finish the screen and start RequestPermissionsActivity for
        // a result as the next step.
        activity.findViewById(R.id.buttonApply).performClick();
        assertTrue(allowed());
        assertTrue(activity.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestPermissionsActivity.class.getName(),
                next.intent.getComponent().getClassName());
    }

    @Test
    public void cancelLeavesTheChoiceUnchanged() {
        AccessActivity activity = startAccess();
        appEntry(activity);
        // Cancel finishes the screen without storing the choice and without starting any activity.
        activity.findViewById(com.velnenor.xperiaweather.R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(allowed());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void homeTellsTheCallerAndLeavesTheChoiceUnchanged() {
        AccessActivity activity = startAccess();
        appEntry(activity);
        // A Home press is simulated by the close-system-dialogs broadcast with reason "homekey".
        // Idling the main looper lets the receiver run.
        mApp.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(allowed());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Only the latest broadcast is checked, and it must be an app widget update addressed to
        // WidgetProvider.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(WidgetProvider.class.getName(), update.getComponent().getClassName());
    }
}
