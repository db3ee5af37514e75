/*
 * Hosts the weather screen: a pager of per-location weather pages, a side drawer listing
 * locations, and swipe-to-refresh, and it also serves as the widget configuration and
 * launcher-shortcut entry point. onCreate wires the views, reads the launch intent, and chooses
 * which location to highlight. Location order is kept in shared preferences, where slot 0 is
 * reserved for the current location, so pager indexes are shifted by one whenever that entry is
 * missing. The intent action is reset to ACTION_MAIN once a shortcut or a return from search has
 * been handled, so that later reads of the action do not act on it again. Results from the search
 * screen decide whether the activity finishes and which result a widget configuration returns.
 */
package com.velnenor.xperiaweather;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velnenor.xperiaweather.drawer.AggregateDataLoaderCallbacks;
import com.velnenor.xperiaweather.drawer.DrawerMediator;
import com.velnenor.xperiaweather.locations.SearchLocationsActivity;
import com.velnenor.xperiaweather.mapper.accuweather.AccuWeatherMapper;
import com.velnenor.xperiaweather.mapper.accuweather.WeatherFactoryAccu;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.receiver.AlertsNotificationReceiver;
import com.velnenor.xperiaweather.settings.ApplicationSettings;
import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.settings.CtaDataConsentActivity;
import com.velnenor.xperiaweather.settings.CtaUtils;
import com.velnenor.xperiaweather.settings.SettingsActivity;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.statistics.periodicevents.GoogleAnalyticsPeriodicReporter;
import com.velnenor.xperiaweather.statistics.periodicevents.reporters.GoogleAnalyticsReporterList;
import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;
import com.velnenor.xperiaweather.utils.GoogleAnalyticsUtils;
import com.velnenor.xperiaweather.utils.MessagePresenter;
import com.velnenor.xperiaweather.utils.ServiceProviderHelper;
import com.velnenor.xperiaweather.utils.ServiceProviderHelperFactory;
import com.velnenor.xperiaweather.utils.ServiceUtils;
import com.velnenor.xperiaweather.utils.SharedPreferenceUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.views.CustomScrollView;
import com.velnenor.xperiaweather.views.WeatherFragmentStaticModel;
import com.velnenor.xperiaweather.views.WeatherFragmentStaticViewHelper;
import com.velnenor.xperiaweather.widget.ClockAndWeatherWidgetProvider;
import com.velnenor.xperiaweather.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives drawer city-list changes through OnCityListChangedListener, which keeps the pager
 * in step with the drawer loader.
 */
public class MainActivity extends AppCompatActivity implements
        AggregateDataLoaderCallbacks.OnCityListChangedListener {

    /**
     * Bound to the main looper so that delayed drawer, settings and scroll actions run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "MainActivity";
    private static final String MAIN_ACTIVITY_SHARED_PREFERENCES =
            MainActivity.class.getName();
    /**
     * Holds the cursor adapters exposed through getAdapterArray; it must exist before
     * initializeViewPager adds the pager adapter to it.
     */
    private List<CursorDataAdapter> mArrayOfAdapters;
    private DrawerMediator mDrawerMediator;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager mPager;
    private WeatherPagerCursorAdapter mPagerCursorAdapter;
    private BroadcastReceiver mConnectivityChangedReceiver;
    private ServiceProviderHelper mServiceProviderHelper;
    /**
     * Set in onCreate from the launch action before that action is reset, so the rest of the
     * activity still knows how it was started.
     */
    private boolean mStartedFromCurrentLocationShortcut;
    private boolean mStartedFromAddLocationShortcut;
    /**
     * True only between onResume and onPause; showToast uses it to suppress toasts while the
     * activity is in the background.
     */
    private boolean mActivityResumed;
    private ChromeCustomTabHelper mChromeCustomTabHelper;
    private WeatherFragmentStaticViewHelper mWeatherFragmentStaticViewHelper;
    private GoogleAnalyticsPeriodicReporter mPeriodicReporter;
    private ApplicationSettings mApplicationSettings;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
            Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The intent is shared for the life of the activity, so changing its action here is seen
        // by every later getAction call.
        String action = getIntent().getAction();
        // the add-location shortcut should not be handled again
        if ("com.velnenor.xperiaweather.SHORTCUT_ADD_LOCATION".equals(action)) {
            getIntent().setAction(Intent.ACTION_MAIN);
        }
    }

    @Override
    public void onCityListChanged() {
        // The pager page is refreshed only when the adapter reports that the list change affected
        // the selected city key.
        if (mPagerCursorAdapter.onCityListChanged(mPager, getSelectedCityKey())) {
            currentWeatherFragmentChanged(mPager.getCurrentItem());
        }
    }

    /**
     * Persists the selected page and turns swipe-to-refresh off while a drag or settle is in
     * progress.
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int mPreviousPosition = -1;

        @Override
        public void onPageSelected(final int position) {
            // Stores the pager index, not the stored-preference index; getSelectedCityKey and
            // getClientIdToShow convert between the two.
            SharedPreferenceUtils.saveModifiedLocationPosition(getBaseContext(), position);
            currentWeatherFragmentChanged(position);
            // Clears any refresh indicator left over from the previous page.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            boolean scrollingHasEnded = state == ViewPager.SCROLL_STATE_IDLE;
            // Enable swipe to refresh when page is not scrolling
            mSwipeRefreshLayout.setEnabled(scrollingHasEnded);
            int currentItem = mPager.getCurrentItem();
            if (scrollingHasEnded) {
                if (mPreviousPosition != currentItem) {
                    mPreviousPosition = currentItem;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from a cancelled result, so an early finish during widget configuration tells the
        // host that no widget was configured.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_main);
        setSystemUiVisibilityIfNeeded();
        CustomScrollView scrollView = (CustomScrollView)findViewById(R.id.scrollContainer);
        scrollView.setScrollEnabled(true);
        setupToolbar();

        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        setupConnectivityChangedReceiver();
        mServiceProviderHelper = ServiceProviderHelperFactory.createHelper(this);
        AccuWeatherMapper weatherMapper = new WeatherFactoryAccu().createWeatherMapper();

        // On a relaunch from recents the original intent is delivered again; resetting its action
        // keeps a shortcut or widget configuration from being replayed.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            getIntent().setAction(Intent.ACTION_MAIN);
        }

        String intentAction = getIntent().getAction();
        // The comparison is made before the action is reset to ACTION_MAIN on the next lines.
        mStartedFromCurrentLocationShortcut = "com.velnenor.xperiaweather.SHORTCUT_ADD_CURRENT_LOCATION"
                .equals(intentAction);
        if (mStartedFromCurrentLocationShortcut) {
            getIntent().setAction(Intent.ACTION_MAIN);
        }

        // Runs once per install: setFirstLaunchFlag writes the flag that getConsentShownFlag
        // reads. It requests provider access, migrates old preferences and writes back the current
        // highlighted position.
        if (!getConsentShownFlag()) {
            WeatherProviderUtils.requestAccess(this, null);
            setFirstLaunchFlag();
            SharedPreferenceUtils.migrateOldPrefsIfNeeded(this);
            //store the current highlighted position in SharedPrefs
            SharedPreferenceUtils.saveHighlightedPosition(this, SharedPreferenceUtils.getHighlightedPosition(this));
        }

        // Runs before the pager and drawer are built, so they see the cleaned location list.
        SharedPreferenceUtils.removeMyLocationFromPrefsIfNeeded(this);

        mArrayOfAdapters = new ArrayList<>();

        // Order matters: the pager must exist before the drawer callback can move it, and the
        // drawer must exist before initialize calls isFull.
        initializeViewPager();
        initializeDrawer();
        initializeSwipeRefresh();

        // Only on a fresh start; after recreation, onResume still restarts the drawer loader.
        if (savedInstanceState == null) {
            SharedPreferenceUtils.addAndGetDefaultCityIfNeeded(this, false);
            initialize(getClientIdToShow());
            mDrawerMediator.startDrawerLoader(this);
        }

        if (!WeatherProviderUtils.canReadLocationData(this, null)) {
            sendUpdateWidgetsBroadcast();
        }

        // Read from the action captured before the reset. The search screen opens here only while
        // the intent still reports the shortcut action, since initialize may already have opened
        // it and reset the action to ACTION_MAIN.
        mStartedFromAddLocationShortcut
                = "com.velnenor.xperiaweather.SHORTCUT_ADD_LOCATION".equals(intentAction);
        if (mStartedFromAddLocationShortcut && intentAction.equals(getIntent().getAction())) {
            goToSearch();
        }

        createChromeCustomTabHelper();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        mPeriodicReporter = new GoogleAnalyticsPeriodicReporter(
                getApplicationContext(),
                GoogleAnalyticsReporterList.getReporters(getApplicationContext()));

        // Created last, although onTrimMemory, the options menu, onResume and onDestroy all use
        // it.
        mWeatherFragmentStaticViewHelper = new WeatherFragmentStaticViewHelper(this,
                getWindow().getDecorView(), weatherMapper);
    }

    private void setSystemUiVisibilityIfNeeded() {
        // Lets the layout extend beneath the status and navigation bars while keeping insets
        // stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mWeatherFragmentStaticViewHelper.onTrimMemory(level);
    }

    /**
     * The activity stays open for the usual case, where at least one location is tracked and the
     * launch is neither a widget configuration nor the current-location shortcut. In every other
     * case it opens the search screen, except when started from that shortcut, which instead
     * requests location access. A full drawer finishes with a toast, unless the shortcut started
     * the activity.
     */
    private void initialize(String clientId) {
        initializeCtaData();

        // Evaluated after initializeCtaData, which leaves the intent action unchanged.
        boolean isAppWidgetConfigurationIntent = isAppWidgetConfigureIntent(getIntent());
        if (!SharedPreferenceUtils.isAnyLocationTracked(this)
                || isAppWidgetConfigurationIntent
                || mStartedFromCurrentLocationShortcut) {
            if (isAppWidgetConfigurationIntent) {
                GoogleAnalyticsUtils.pushEvent(getWidgetScreenName(getIntent()
                        .getStringExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_TYPE")), "WidgetConfigure");
            }
            if (mDrawerMediator.isFull(this) && !mStartedFromCurrentLocationShortcut) {
                Toast.makeText(getApplicationContext(), R.string.toast_drawer_list_full,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (mStartedFromCurrentLocationShortcut) {
                    WeatherProviderUtils.requestAccess(this, null);
                } else {
                    goToSearch();
                }
            }
        }
    }

    /**
     * Consent is asked only when the consent package is installed and the launch is not a widget
     * configuration. Without the package, data use is marked allowed at once. Results for request
     * code 2 are not handled in onActivityResult.
     */
    private void initializeCtaData() {
        if (!getApplicationSettings().isCtaDataAllowed()) {
            if (CtaUtils.isCtaPackageInstalled(getApplicationContext())) {
                if (!isAppWidgetConfigureIntent(getIntent())) {
                    startActivityForResult(
                            new Intent(this, CtaDataConsentActivity.class), 2);
                }
            } else {
                getApplicationSettings().setCtaDataAllowed(true);
            }
        }
    }

    /**
     * The widget path converts the widget's stored index into a pager index. For example, a client
     * at stored position 3 with no current location becomes highlighted position 2. Without the
     * extra, the key is read back from the highlighted position.
     */
    private String getClientIdToShow() {
        String clientId;
        if (getIntent().hasExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID")) {
            clientId = getIntent().getStringExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID");

            boolean currentLocInPrefs = SharedPreferenceUtils.isCurrentLocationInPrefs(this);
            int position = SharedPreferenceUtils.getPositionOfLocationId(this, clientId);

            // Adjust for offset when "Current Location" does not exist.
            if (!currentLocInPrefs) {
                position--;
            }
            // The clientId of the current location should not overwrite the
            // highlighted position when started from the current location shortcut.
            if (!mStartedFromCurrentLocationShortcut || currentLocInPrefs) {
                SharedPreferenceUtils.saveHighlightedPosition(this, position);
            }

            String appView = getWidgetScreenName(getIntent().getStringExtra(
                    "com.velnenor.WidgetUtils.EXTRA_WIDGET_TYPE"));
            GoogleAnalyticsUtils.pushAppView(appView);
            GoogleAnalyticsUtils.pushEvent(appView, "WidgetLaunchApplication");

            // Remove the widget client id so it is not used again as the location to show
            getIntent().removeExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID");
            clientId = getIntent().getStringExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_CLIENT_ID");
        } else {
            clientId = getSelectedCityKey();
        }

        return clientId;
    }

    /**
     * Reverses the pager-to-stored offset. With highlighted position 0 and an empty
     * current-location id, the key is read from stored position 1.
     */
    private String getSelectedCityKey() {
        int position = SharedPreferenceUtils.getHighlightedPosition(this);

        String currentLocationId = SharedPreferenceUtils.getCurrentLocationId(this);
        if (currentLocationId.isEmpty()) {
            position++;
        }
        return SharedPreferenceUtils.getLocationIdAtPosition(this, position);
    }

    /**
     * Joins the widget type with its optional size extra; a missing size adds nothing, so type
     * "Clock" with no size gives "Clock".
     */
    private String getWidgetScreenName(String widgetScreen) {
        String widgetSizeKey = getIntent().getStringExtra("com.velnenor.WidgetUtils.EXTRA_WIDGET_SIZE");
        return widgetScreen + (widgetSizeKey == null
                ? "" : widgetSizeKey);
    }

    private void setupConnectivityChangedReceiver() {
        mConnectivityChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Intentionally empty; registered for connectivity changes
                // while the activity is resumed.
            }
        };
    }

    private void setupToolbar() {
        // The content description set below is also the text used to find the navigation button,
        // so the two must use the same string.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // change the hamburger icon
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);

        toolbar.setNavigationContentDescription(R.string.open_location_drawer);
        // remove the text from the toolbar
        toolbar.setTitle("");

        // Must come after the icon and description are set, so the action bar uses the configured
        // toolbar.
        setSupportActionBar(toolbar);

        final ArrayList<View> views = new ArrayList<>();
        // Looks up the navigation button by its content description, because the toolbar does not
        // expose that button directly.
        toolbar.findViewsWithText(views, getResources().getString(R.string.open_location_drawer),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (views.size() > 0) {
            final ImageButton drawerNavButton = (ImageButton)views.get(0);
            ViewTreeObserver drawerCallback = drawerNavButton.getViewTreeObserver();
            drawerCallback.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove the callback after the first layout
                    drawerNavButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void initializeViewPager() {
        mPager = (ViewPager)findViewById(R.id.weather_fragment_pager);

        mPagerCursorAdapter = new WeatherPagerCursorAdapter(getSupportFragmentManager());
        mArrayOfAdapters.add(mPagerCursorAdapter);
        mPager.setAdapter(mPagerCursorAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.weather_location_page_margin));
        mPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void initializeDrawer() {
        final DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView)findViewById(R.id.navigation);
        // Keeps the drawer narrower than the screen by a fixed margin. For example, a 1080 px
        // layout with a 168 px margin gives a 912 px navigation view.
        drawerLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int currentWidth = v.getWidth();
            int spaceAroundDrawer = (int)getResources().getDimension(
                    R.dimen.drawer_space_between_right_edge_phone);
            navigationView.getLayoutParams().width = currentWidth - spaceAroundDrawer;
        });

        mDrawerMediator = new DrawerMediator(drawerLayout,
                i -> {
                    mDrawerMediator.close();
                    mHandler.postDelayed(() -> mPager.setCurrentItem(i), 300);
                },
                this);

        setupDrawerSubheaderButtons();
    }

    private void initializeSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(
                R.id.activity_main_swipe_refresh_layout);
        if (mSwipeRefreshLayout!=null) {
            // Set the pixels at which the indicator starts and stops at.
            mSwipeRefreshLayout.setProgressViewOffset(true,
                    (int)getResources().getDimension(R.dimen.activity_swipe_refresh_start),
                    (int)getResources().getDimension(R.dimen.activity_swipe_refresh_end));

            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                // Only the selected city is updated, but every page is checked for alerts. The
                // indicator is turned off after 500 ms whether or not the update has finished.
                mSwipeRefreshLayout.setRefreshing(true);

                // update weather information of the currently selected city
                WeatherProviderUtils.updateWeatherForCity(getBaseContext(),
                        getClient(mPager.getCurrentItem()));

                // check every location for new weather alerts
                for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
                    checkForWeatherAlerts(getApplicationContext(), getClient(i));
                }
                if (!mServiceProviderHelper.isDataConnectionAvailable()) {
                    showToast(getString(R.string.no_connection), Toast.LENGTH_SHORT);
                }
                // stop the refresh indicator after 500ms
                mSwipeRefreshLayout.postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500);
            });
        }
    }

    /**
     * Maps a pager index to a stored location id. The index is first shifted by one when no
     * current location is stored, and index 0 then means the current location. For example, with
     * the current location stored at position 1, pager index 3 reads stored position 4.
     */
    private String getClient(int position) {
        String clientId;
        String currentLocationId;

        boolean currentLocIsInPrefs = SharedPreferenceUtils.isCurrentLocationInPrefs(getBaseContext());
        // adjust location position if currentLocation does not exist in SharedPrefs.
        position = currentLocIsInPrefs ? position : position + 1;

        if (position == 0) {
            currentLocationId = SharedPreferenceUtils.getCurrentLocationRealId(getBaseContext());
            clientId = currentLocationId;
        } else {
            currentLocationId = SharedPreferenceUtils.getCurrentLocationRealId(getBaseContext());
            int currentLocPosition = SharedPreferenceUtils.getPositionOfLocationId(
                    getBaseContext(), currentLocationId);
            // skip the stored position of the current location when it lies
            // at or before the requested position
            if (currentLocPosition != -1
                    && position >= currentLocPosition) {
                clientId = SharedPreferenceUtils.getLocationIdAtPosition(getBaseContext(), position + 1);
            } else {
                clientId = SharedPreferenceUtils.getLocationIdAtPosition(getBaseContext(), position);
            }
        }
        return clientId;
    }

    private void checkForWeatherAlerts(Context context, String clientId) {

        // Each client has its own preferences file; the flag defaults to false, so clients without
        // settings never receive an alert broadcast.
        SharedPreferences prefs = ClientSettings.getSettingsSharedPreference(context, clientId);
        final boolean severeAlert = prefs.getBoolean("severeAlert", false);
        if (severeAlert) {
            // An explicit broadcast to the alerts receiver, carrying the client id under "id".
            Intent intent = new Intent(context, AlertsNotificationReceiver.class);
            intent.putExtra("id",clientId);
            sendBroadcast(intent);
        }
    }

    private void setupDrawerSubheaderButtons() {
        // Both subheader buttons share this listener, and it branches on the view id.
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.settings_button:
                    onSettingsButtonClick();
                    break;
                case R.id.add_location_button:
                    onAddLocationButtonClick();
                    break;
                default:
                    break;
            }
        };
        View settingsView = findViewById(R.id.settings_button);
        View addLocationView = findViewById(R.id.add_location_button);
        settingsView.setOnClickListener(listener);
        addLocationView.setOnClickListener(listener);
    }

    private void onSettingsButtonClick() {
        mDrawerMediator.close();
        // The settings screen starts 300 ms after the drawer is told to close, as with the other
        // drawer actions.
        mHandler.postDelayed(() -> startActivity(new Intent(MainActivity.this, SettingsActivity.class)),
                300);
    }

    private void onAddLocationButtonClick(){
        mDrawerMediator.close();
        mHandler.postDelayed(this::goToSearch, 300);
    }

    /**
     * Called when the options menu is first created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, which holds only the alert entry, is inflated only while the alert icon is
        // visible; otherwise no menu items are shown.
        if (mWeatherFragmentStaticViewHelper.isAlertIconVisible()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's hamburger button arrives as android.R.id.home and opens the drawer.
            case android.R.id.home:
                mDrawerMediator.open();
                break;
            case R.id.menu_option_alert:
                mWeatherFragmentStaticViewHelper.onAlertIconClicked();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared first, so toasts requested during the pause are not shown.
        mActivityResumed = false;
        MessagePresenter.getInstance().cancelToast();
        // onResume skips registration during widget configuration. Unregistering a receiver that
        // was never registered throws IllegalArgumentException, and the helper swallows it.
        unregisterReceiverSafely(mConnectivityChangedReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the static view's background animation before the activity is torn down.
        mWeatherFragmentStaticViewHelper.cancelBackgroundAnimation();
        if (mChromeCustomTabHelper != null) {
            mChromeCustomTabHelper.unbindService(getApplicationContext());
            // bindService is only called while the helper is null, so drop the
            // reference to let a new activity bind again
            mChromeCustomTabHelper = null;
        }
        super.onDestroy();
    }

    private void unregisterReceiverSafely(final BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Ignore
        }
    }

    /**
     * Registering the receiver here and unregistering it in onPause keeps it registered only while
     * the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActivityResumed = true;

        if (!isAppWidgetConfigureIntent(getIntent())) {
            // Both the refresh and the receiver registration are skipped while the activity acts
            // as a widget configuration screen.
            mWeatherFragmentStaticViewHelper.refresh(mServiceProviderHelper.canGetCurrentLocation());
            registerReceiver(mConnectivityChangedReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }

        GoogleAnalyticsUtils.pushAppView("Main");

        // Check if enough time has passed so that periodic events can be dispatched.
        mPeriodicReporter.checkTimeAndReportDelayed(3000, getApplicationContext());

        // Add "Current Location" when permission is granted
        // if it's not existing already.
        if (WeatherProviderUtils.canReadLocationData(this, null)
                && !SharedPreferenceUtils.isCurrentLocationInPrefs(this)) {
            // Key "0" is the current-location entry that updateFromSearch also compares against;
            // the pager then scrolls to it.
            SharedPreferenceUtils.insertLocationKeyToPrefs(this, "0");
            scrollToPosition(0);
        } else if (!WeatherProviderUtils.canReadLocationData(this, null)
                && SharedPreferenceUtils.isCurrentLocationInPrefs(
                        this.getBaseContext())) {
            // Once location permission is gone, the current-location city is removed from both the
            // database and the preferences.
            String clientId = SharedPreferenceUtils.getCurrentLocationRealId(this);
            Utils.removeCityFromDatabase(this, clientId);
            SharedPreferenceUtils.removeCurrentLocationFromPrefs(this);
        }

        // Start the drawer loader manager if activity is not finishing.
        if (!isFinishing()) {
            mDrawerMediator.startDrawerLoader(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise finishAffinity closes every activity in the
        // task that shares this activity's affinity.
        if (mDrawerMediator.isOpen()) {
            mDrawerMediator.close();
        } else {
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
            finishAffinity();
        }
    }

    /**
     * Returns the list itself rather than a copy, so callers see later changes to it.
     */
    public List<CursorDataAdapter> getAdapterArray(){
        return mArrayOfAdapters;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Keeps the configure action intact so that handleWidgetConfigurationResult can still
        // recognise the widget configuration.
        if (!isAppWidgetConfigureIntent(getIntent())) {
            getIntent().setAction(Intent.ACTION_MAIN);
        }
        // Request code 3 is the one goToSearch uses for the search screen.
        if (requestCode == 3) {
            updateFromSearch(resultCode, data);
        }
    }

    /**
     * The same settings-updated action goes to both widget providers, so every widget type
     * redraws.
     */
    private void sendUpdateWidgetsBroadcast() {
        Intent intent = new Intent(this, ClockAndWeatherWidgetProvider.class);
        intent.setAction("com.velnenor.xperiaweather.widget.ACTION_SETTINGS_UPDATED");
        this.sendBroadcast(intent);

        Intent widgetsIntent = new Intent(this, WidgetProvider.class);
        widgetsIntent.setAction("com.velnenor.xperiaweather.widget.ACTION_SETTINGS_UPDATED");
        this.sendBroadcast(widgetsIntent);
    }

    private void updateFromSearch(final int resultCode, final Intent data) {
        String clientId = null;
        if (data != null) {
            clientId = data.getStringExtra("com.velnenor.SearchLocationsActivity.extra.EXTRA_CLIENT_ID");
        }

        // The activity finishes only when the search produced no location and nothing at all is
        // tracked, neither a stored city nor the current location.
        if ((resultCode != Activity.RESULT_OK || clientId == null)
                && SharedPreferenceUtils.getTotalTrackedLocations(this) == 0
                && !SharedPreferenceUtils.isCurrentLocationInPrefs(this)) {
            finish();
        } else if (resultCode == Activity.RESULT_OK
                && clientId.equals("0")) {
            scrollToPosition(0);
        }

        // Runs after the branches above, so a widget configuration always ends here, even after a
        // finish.
        handleWidgetConfigurationResult(resultCode);

    }

    private void handleWidgetConfigurationResult(final int resultCode) {
        if (isAppWidgetConfigureIntent(getIntent())) {
            if (resultCode == Activity.RESULT_OK) {
                // Returns the launch intent, which still carries the app widget id the host needs
                // to accept the widget.
                setResult(Activity.RESULT_OK, getIntent());
            } else {
                setResult(Activity.RESULT_CANCELED);
            }

            finish();
        }
    }

    private void scrollToPosition(final int position){
        // Both the page change and the saved highlighted position wait 300 ms, so the saved value
        // matches the page actually shown.
        mHandler.postDelayed(() -> {
            mPager.setCurrentItem(position);
            SharedPreferenceUtils.saveHighlightedPosition(MainActivity.this,
                    position);
        }, 300);
    }

    private void showToast(String message, int duration) {
        // The add-location shortcut path also shows toasts, because goToSearch runs from onCreate
        // before the activity has resumed.
        if (mActivityResumed || mStartedFromAddLocationShortcut) {
            MessagePresenter.getInstance().showToast(getApplicationContext(), message, duration);
        }
    }

    /**
     * During widget configuration the configure action is passed on to the search screen;
     * otherwise the action becomes ACTION_MAIN. The app widget id is forwarded with
     * INVALID_APPWIDGET_ID as its default.
     */
    public void goToSearch() {
        if (!isAppWidgetConfigureIntent(getIntent())) {
            getIntent().setAction(Intent.ACTION_MAIN);
        }
        if (!mDrawerMediator.isFull(this)) {
            mDrawerMediator.close();
            Intent intent = new Intent(this, SearchLocationsActivity.class);
            intent.setAction(getIntent().getAction());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getIntent()
                    .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID));
            // The my-location flag is forwarded only when it is true.
            if (getIntent().getBooleanExtra("com.velnenor.WidgetUtils.EXTRA_MY_LOCATION", false)) {
                intent.putExtra("com.velnenor.WidgetUtils.EXTRA_MY_LOCATION", true);
            }

            startActivityForResult(intent, 3);
        } else {
            GoogleAnalyticsUtils.pushEvent("Drawer", "ActionDrawerFull");
            mDrawerMediator.open();
            showToast(getString(R.string.toast_drawer_list_full), Toast.LENGTH_LONG);
        }
    }

    /**
     * Created lazily on first use and then reused.
     */
    public ApplicationSettings getApplicationSettings() {
        if (mApplicationSettings == null) {
            mApplicationSettings = new WeatherApplicationSettings(this);
        }
        return mApplicationSettings;
    }

    private void createChromeCustomTabHelper() {
        // The null check keeps a single bind per activity; onDestroy unbinds and clears the
        // reference.
        if (mChromeCustomTabHelper == null) {
            mChromeCustomTabHelper = ChromeCustomTabHelper.getInstance();
            mChromeCustomTabHelper.bindService(getApplicationContext());
        }
    }

    private void setFirstLaunchFlag() {
        // A private preferences file named after this class, kept apart from the default
        // preferences.
        SharedPreferences sharedPrefs = getSharedPreferences(MAIN_ACTIVITY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor = sharedPrefs.edit();
        editor.putBoolean("key_already_shown_consent", true);
        editor.apply();
    }


    /**
     * Returns false until setFirstLaunchFlag has run once, so the first-launch block in onCreate
     * runs only on first launch.
     */
    private boolean getConsentShownFlag() {
        SharedPreferences sharedPrefs = getSharedPreferences(MAIN_ACTIVITY_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("key_already_shown_consent", false);
    }

    @TargetApi(24)
    private void showLocationMessageSnackbar(int messageId, int duration) {
        // isInMultiWindowMode is called only on API 24 and above; older devices always pass false.
        boolean isInMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && isInMultiWindowMode();
        // The snackbar action opens the system location source settings.
        View.OnClickListener action = (v) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        };
        MessagePresenter.getInstance().showSnackbar(
                findViewById(R.id.drawer_layout), messageId, duration,
                R.string.positioning_enable_action, action, isInMultiWindowMode);
    }

    /**
     * Uses startsWith instead of equals, so configure actions with a suffix also match; a missing
     * intent or action counts as not configuring.
     */
    private boolean isAppWidgetConfigureIntent(Intent intent) {
        return intent != null && intent.getAction() != null
                && intent.getAction().startsWith(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
    }

    /**
     * Refreshes the drawer and applies the page's static model to the shared views. A model of
     * null is still passed to applyModel.
     */
    private void currentWeatherFragmentChanged(int position) {
        mDrawerMediator.refresh();
        WeatherFragmentStaticModel model = mPagerCursorAdapter.getModel(this, position);
        // Only page 0 can be the current location, and only when the current location is stored in
        // the preferences.
        boolean isCurrentPosition = position == 0
                && SharedPreferenceUtils.isCurrentLocationInPrefs(getBaseContext());

        if (model != null && isCurrentPosition) {
            // The current location is recognised by comparing the model's city name with the
            // localized current-location label.
            boolean isCurrentLocation = model.getCityName().equals(getString(R.string.my_current_location));
            showPositionSnackBarIfNecesary(isCurrentLocation);
        }

        mWeatherFragmentStaticViewHelper.applyModel(model, mServiceProviderHelper.canGetCurrentLocation());
    }

    /**
     * Any earlier location snackbar is dismissed when positioning is enabled or the page is a
     * regular city.
     */
    private void showPositionSnackBarIfNecesary(boolean isCurrentLocation) {
        if (shouldShowPositionSnackBar(isCurrentLocation)) {
            showLocationMessageSnackbar(R.string.location_disabled, 5000);
        } else {
            MessagePresenter.getInstance().dismissSnackbar();
        }
        if (isCurrentLocation) {
            showLocationNotFoundMessage();
        }
    }

    /**
     * The snackbar needs all three conditions: the page is the current location, positioning is
     * off, and location permission is granted.
     */
    private boolean shouldShowPositionSnackBar(boolean isCurrentLocation) {
        return isCurrentLocation
                && !mServiceProviderHelper.isPositioningServiceEnabled()
                && ServiceUtils.hasLocationPermission(this);
    }

    private void showLocationNotFoundMessage() {
        // Outside high-accuracy mode a toast appears first, and 4000 ms later a snackbar asks for
        // high accuracy and stays for 8000 ms.
        if (!mServiceProviderHelper.isHighAccuracyPositioningMode()) {
            showToast(getString(R.string.no_location_available),
                            Toast.LENGTH_LONG);
            mHandler.postDelayed(() -> showLocationMessageSnackbar(R.string.hint_set_high_accuracy_location,
                            8000),
                    4000);
        }
    }
}
