/*
 * Robolectric tests of the data-consent step that search goes through when the consent package is
 * installed. setUp installs a package under CtaUtils.CTA_PACKAGE_NAME, opens
 * SearchLocationsActivity the way the main screen does, and checks that it starts
 * CtaDataConsentActivity for a result while its search field stays collapsed. answer builds the
 * consent activity from that same intent, clicks a dialog button and feeds the result code back to
 * search. Each test then checks the stored consent and the state of the search field.
 */
package com.velnenor.xperiaweather.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MenuItem;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.StandInServer;
import com.velnenor.xperiaweather.locations.CustomToolbar;
import com.velnenor.xperiaweather.locations.SearchLocationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtaDataConsentActivityTest {

    private Application mApp;
    private SearchLocationsActivity mSearch;
    /**
     * The started-for-result intent is used both to build the consent activity and to route its
     * result back to search.
     */
    private ShadowActivity.IntentForResult mToConsent;

    /** A device with the consent package: search, as MainActivity opens it, asks first. */
    @Before
    public void setUp() {
        StandInServer.start();
        mApp = RuntimeEnvironment.getApplication();
        PackageInfo cta = new PackageInfo();
        cta.packageName = CtaUtils.CTA_PACKAGE_NAME;
        // Registering this package with the shadow package manager is what makes search ask for
        // consent here.
        shadowOf(mApp.getPackageManager()).installPackage(cta);

        Intent intent = new Intent(mApp, SearchLocationsActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mSearch = Robolectric.buildActivity(SearchLocationsActivity.class, intent).setup().get();
        mToConsent = shadowOf(mSearch).getNextStartedActivityForResult();
        assertEquals(CtaDataConsentActivity.class.getName(),
                mToConsent.intent.getComponent().getClassName());
        // Search must stay collapsed until consent is answered.
        assertFalse(searchItem().isActionViewExpanded());
    }

    private MenuItem searchItem() {
        // The search item is looked up through the toolbar on each call, because its expanded
        // state is what the tests assert.
        CustomToolbar toolbar = mSearch.findViewById(R.id.tb_toolbarsearch);
        return toolbar.getMenu().findItem(R.id.menu_search);
    }

    /** Answers the consent dialog and hands the result back to search. */
    private void answer(int button) {
        CtaDataConsentActivity consent = Robolectric.buildActivity(CtaDataConsentActivity.class,
                mToConsent.intent).setup().get();
        // Idles the main looper so the dialog is showing before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.cta_setting_data_option_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent activity must finish after the click, and its result code is then read from
        // its shadow.
        assertTrue(consent.isFinishing());
        // Search receives the result with no data intent, and the main looper is idled again so
        // its reaction runs.
        shadowOf(mSearch).receiveResult(mToConsent.intent, shadowOf(consent).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowStoresTheConsentAndSearchGoesOn() {
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new WeatherApplicationSettings(mApp).isCtaDataAllowed());
        assertFalse(mSearch.isFinishing());
        // Allowing expands the search field, while denying leaves it collapsed.
        assertTrue(searchItem().isActionViewExpanded());
    }

    @Test
    public void denyLeavesTheConsentUnset() {
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new WeatherApplicationSettings(mApp).isCtaDataAllowed());
        assertFalse(searchItem().isActionViewExpanded());
    }
}
