/*
 * Shows a one-checkbox screen where the user grants or refuses location access for the key named
 * by the app_key_main string, and answers whether a package already holds that grant. Callers open
 * it through start(), passing their package and optionally a component and action to notify.
 * onCreate records the caller and mounts LocationPreferenceFragment, whose data store keeps
 * checkbox changes in memory until applyClicked calls persist(). isAllowedForPackage reads the
 * same private preferences file and falls back once to the default preferences. Apply or a Home
 * press sends an update broadcast to the caller's component, or to a fixed widget provider.
 */
package com.velnenor.xperiaweather.provider.location;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceDataStore;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.velnenor.xperiaweather.provider.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity to set weather location permissions
 *
 */

public class AccessActivity extends AppCompatActivity {

    /**
     * The preferences file is named after this class's fully qualified name. isAllowedForPackage
     * and ConfirmSavingDataStore both open it; it holds keys containing "com." mapped to booleans,
     * plus the key_old_prefs_checked flag.
     */
    public static final String ACCESS_SHARED_PREFERENCES = AccessActivity.class.getName();

    /**
     * On recreation this is looked up by tag instead of being built again, so applyClicked can
     * call persist() on the fragment that is actually shown.
     */
    private LocationPreferenceFragment mCheckboxesFragment;

    /**
     * Watching runs only between onStart and onStop, so Home presses are reported only while the
     * activity is visible.
     */
    private final HomeWatcher homeWatcher = new HomeWatcher(this);

    /**
     * Static, so each onCreate overwrites it for every instance of the activity.
     */
    private static String sCallerPackage;

    private View divider;
    private View header;

    /**
     * Both a press and a long press only broadcast to the caller. Nothing is persisted, so the
     * caller refreshes with the values already stored.
     */
    private final OnHomePressedListener homePressedListener = new OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            sendCallerBroadcast();
        }

        @Override
        public void onHomeLongPressed() {
            sendCallerBroadcast();
        }
    };


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this. Only the first Bundle is
     * used, and a null or missing one is ignored. Its extras may carry extra_caller_component_name
     * and extra_caller_action, which sendCallerBroadcast reads.
     */
    public static void start(Context app, String caller, Bundle... args) {
        Intent intent = new Intent(app, AccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_caller_package", caller);
        if (args.length > 0 && args[0] != null) {
            intent.putExtras(args[0]);
        }
        app.startActivity(intent);
    }

    /**
     * Only keys containing "com." are checked, so a package name without it never matches here and
     * always goes to the migration step. Example: the file holds {"com.a": false}; the match is
     * false, so the result comes from mergeOldPrefsToNew.
     */
    public static boolean isAllowedForPackage(Context context, String packageName) {
        SharedPreferences prefs =
                context.getSharedPreferences(ACCESS_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        Map<String, ?> values = prefs.getAll();
        for (String key : values.keySet()) {
            if (key.contains("com.")) {
                if (key.equals(packageName)) {
                    boolean value = (boolean)values.get(key);
                    if (value) {
                        return true;
                    }
                }
            }
        }
        return mergeOldPrefsToNew(context, packageName, prefs);
    }

    /**
     * Runs the migration only while key_old_prefs_checked is unset. It copies a true value for
     * packageName from the default preferences and sets the flag whether or not anything was
     * copied. After that it returns false without looking, so only the package queried on that
     * first call is migrated.
     */
    private static boolean mergeOldPrefsToNew(Context context, String packageName,
                                              SharedPreferences prefs) {
        boolean ret = false;
        if (!prefs.getBoolean("key_old_prefs_checked", false)) {
            SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(
                    context.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            boolean value = oldPrefs.getBoolean(packageName, false);
            if (value) {
                editor.putBoolean(packageName, true);
                ret = true;
            }
            editor.putBoolean("key_old_prefs_checked", true);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, the name for Binder.getCallingUid() is used; outside an incoming
        // binder call that uid is this process's own.
        sCallerPackage = getIntent().getStringExtra("extra_caller_package");

        if (sCallerPackage == null) {
            sCallerPackage = getPackageManager().getNameForUid(Binder.getCallingUid());
        }
        setContentView(R.layout.location_activity);
        divider = findViewById(R.id.divider1);
        header = findViewById(R.id.wrapper);
        // On every layout pass the divider is shown only when the header is fully visible, that is
        // when its visible rect matches its full width and height; otherwise it is hidden. The
        // listener is never removed.
        header.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect headerRect = new Rect();
            if (header.getGlobalVisibleRect(headerRect) && header.getHeight() == headerRect.height()
                    && header.getWidth() == headerRect.width()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        });

        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it under the same tag, and a new replace would discard its restored buffer.
        if (savedInstanceState == null) {
            mCheckboxesFragment = new LocationPreferenceFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_container, mCheckboxesFragment,
                            LocationPreferenceFragment.class.getSimpleName())
                    .commit();
        } else {
            mCheckboxesFragment =
                    (LocationPreferenceFragment) getFragmentManager().findFragmentByTag(
                            LocationPreferenceFragment.class.getSimpleName());
        }
        homeWatcher.setOnHomePressedListener(homePressedListener);
    }

    @Override
    protected void onStart() {
        // Pairs with stopWatch in onStop, so the watcher runs only while the activity is started.
        homeWatcher.startWatch();
        super.onStart();
    }

    @Override
    protected void onStop() {
        homeWatcher.stopWatch();
        super.onStop();
    }

    /**
     * Finishes without persisting or broadcasting, so checkbox changes held in the data store are
     * dropped.
     */
    public void cancelClicked(View view) {
        finish();
    }

    /**
     * The order matters: tracking is enabled, the buffered values are written, the caller is
     * notified, and then the activity closes. Because persisting comes before the broadcast, the
     * new values are already in the in-memory preferences when the caller is told to refresh.
     */
    public void applyClicked(View view) {
        WeatherProviderUtils.enableTracking(this, 0, null);
        mCheckboxesFragment.persist();
        sendCallerBroadcast();
        finish();
    }

    /**
     * Send broadcast to caller to make them update UI
     */
    private void sendCallerBroadcast() {
        Intent i;
        ComponentName comp;
        String action;
        // With extra_caller_component_name present, the action comes from extra_caller_action and
        // defaults to ACTION_APPWIDGET_UPDATE. Otherwise a fixed widget provider is targeted. The
        // explicit component limits delivery to that one receiver.
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("extra_caller_component_name")) {
            comp = b.getParcelable("extra_caller_component_name");
            action = b.getString("extra_caller_action",
                    AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        } else {
            comp = new ComponentName("com.velnenor.xperiaweather",
                    "com.velnenor.xperiaweather.widget.WidgetProvider");
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
        }
        i = new Intent(action).setComponent(comp);
        sendBroadcast(i);
    }

    /**
     * Finishes on any permission result, whether or not it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

    /**
     * Settings fragment
     */
    public static class LocationPreferenceFragment extends PreferenceFragment {

        private ConfirmSavingDataStore mConfirmSavingDataStore;

        public void persist() {
            mConfirmSavingDataStore.persists();
        }

        /**
         * Buffers checkbox writes in mValues so nothing reaches the preferences file until
         * persists(). The map goes into the instance state under MAP_EXTRA so it survives
         * recreation.
         */
        private class ConfirmSavingDataStore extends PreferenceDataStore {

            private HashMap<String, Boolean> mValues = new HashMap<>();
            private SharedPreferences prefs;

            /**
             * A restored HashMap takes priority. Otherwise every key containing "com." is loaded
             * from the file. Example: a file with {"com.x": true, "key_old_prefs_checked": true}
             * gives mValues {"com.x": true}.
             */
            ConfirmSavingDataStore(Context context, Bundle savedInstanceState) {
                prefs = context.getSharedPreferences(ACCESS_SHARED_PREFERENCES,
                        Context.MODE_PRIVATE);
                if (savedInstanceState != null
                        && savedInstanceState.getSerializable("MAP_EXTRA") != null
                        && savedInstanceState.getSerializable("MAP_EXTRA")
                                instanceof HashMap) {
                    mValues = (HashMap<String, Boolean>)savedInstanceState
                            .getSerializable("MAP_EXTRA");
                } else {
                    // Populate with existing booleans
                    Map<String, ?> prefsKeys = prefs.getAll();
                    for (String key : prefsKeys.keySet()) {
                        if (key.contains("com.")) {
                            mValues.put(key, prefs.getBoolean(key, false));
                        }
                    }
                }
            }

            @Override
            public void putBoolean(String key, boolean value) {
                mValues.put(key, value);
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                // A key not yet buffered returns defaultValue.
                Object value = mValues.get(key);
                return value != null
                        ? (boolean)value
                        : defaultValue;
            }

            /**
             * Makes one edit and apply per entry, and writes every buffered entry, including
             * unchanged ones loaded from the file.
             */
            void persists() {
                for (Map.Entry<String, Boolean> el : mValues.entrySet()) {
                    prefs.edit().putBoolean(el.getKey(), el.getValue()).apply();
                }
            }

            /**
             * True if any buffered value is true, not only the checkbox's own key. This sets the
             * Apply button's state in onStart.
             */
            public boolean isChecked() {
                for (Map.Entry<String, Boolean> el : mValues.entrySet()) {
                    if (el.getValue()) {
                        return true;
                    }
                }
                return false;
            }

            void saveInstanceState(Bundle savedInstanceState) {
                savedInstanceState.putSerializable("MAP_EXTRA", mValues);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // No divider between preferences
            View view = getView();
            // Clears the divider only when the fragment's view holds a ListView with
            // android.R.id.list.
            if (view != null) {
                ListView lw = (ListView)view.findViewById(android.R.id.list);
                if (lw != null) {
                    lw.setDivider(null);
                }
            }
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {

            // Built before super.onCreate so it reads savedInstanceState itself, and so it exists
            // before createPreferenceForPackage attaches it.
            mConfirmSavingDataStore = new ConfirmSavingDataStore(getActivity(), savedInstanceState);

            super.onCreate(savedInstanceState);

            PreferenceScreen screen =
                    getPreferenceManager().createPreferenceScreen(getActivity());
            setPreferenceScreen(screen);

            // Exactly one checkbox is created, keyed by this string. Its icon, title and summary
            // are read through AccessMetaUtil from the metadata of the package with that name.
            String appKey = getActivity().getString(R.string.app_key_main);
            createPreferenceForPackage(screen, appKey);
        }

        /**
         * Left empty; the screen is built in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        private void createPreferenceForPackage(PreferenceScreen screen, String key) {

            CheckBoxPreference entry = new ComboBoxWithHtmlSummary(getActivity(), null);
            entry.setKey(key);
            entry.setIcon(AccessMetaUtil.readMetaIcon(getActivity(), key));
            entry.setTitle(AccessMetaUtil.readMetaTitle(getActivity(), key));
            entry.setSummary(AccessMetaUtil.readMetaRationale(getActivity(), key));
            // Routes the checkbox's reads and writes to the buffering store instead of
            // SharedPreferences.
            entry.setPreferenceDataStore(mConfirmSavingDataStore);
            screen.addPreference(entry);
            // Apply is enabled only when the new value is true. Returning true accepts the change,
            // so it is stored in the buffer.
            entry.setOnPreferenceChangeListener((preference, newValue) -> {
                View applyButton = getActivity().findViewById(R.id.buttonApply);
                applyButton.setEnabled(Boolean.valueOf(newValue.toString()));
                return true;
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            View applyButton = getActivity().findViewById(R.id.buttonApply);
            // Syncs Apply with the buffer; for example, a restored map holding true leaves it
            // enabled.
            applyButton.setEnabled(mConfirmSavingDataStore.isChecked());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Runs on every destruction, including after Cancel, so LocationHelper re-evaluates
            // with whatever is stored.
            LocationHelper.getInstance(getActivity()).startIfAllowedOrStop();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            // Runs after super, adding the buffer under MAP_EXTRA for the constructor to restore.
            mConfirmSavingDataStore.saveInstanceState(savedInstanceState);
        }
    }
}
