/*
 * Keeps one shared helper that binds to a browser's Custom Tabs service and opens web pages in a
 * Custom Tab, or in the app's own web view activity when Custom Tabs cannot be used. bindService
 * picks a browser package with getPackageNameToUse and binds to it. The inner service connection
 * stores the CustomTabsClient when the service connects, warms it up and notifies the registered
 * ServiceConnectedCallback. launchUrl reads that client on every call: with no client, no session
 * or a failed launch it falls back to startNormalWebView. unbindService clears the client and the
 * session, so later launches use the web view until the service is bound again.
 */
package com.velnenor.xperiaweather.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.WebContentPresenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ChromeCustomTabHelper is a singleton class which is used to handle the methods of Chrome
 * Custom Tab, such as bindService, unbindService and launch url related functions.
 */
public class ChromeCustomTabHelper {

    private static final String TAG = ChromeCustomTabHelper.class.getSimpleName();

    /**
     * Created lazily under the class lock in getInstance and shared by every caller, so the
     * connection, client and session below are process-wide.
     */
    private static ChromeCustomTabHelper sInstance;

    /**
     * Cached result of getPackageNameToUse; only a non-null choice short-circuits later calls, so
     * a null result means the package query runs again next time.
     */
    private String mPackageNameToUse;
    /**
     * Set only by the service connection callback and cleared on disconnect or unbind; launchUrl
     * treats null as "Custom Tabs not ready".
     */
    private CustomTabsClient mTabClient;
    private ChromeTabServiceConnection mChromeTabServiceConnection;
    /**
     * Invoked after mTabClient has been set, so a launchUrl made from inside the callback can
     * already use a Custom Tab.
     */
    private ServiceConnectedCallback mConnectionCallback;
    private CustomTabsSession mCustomTabsSession;

    /**
     * ServiceConnectedCallback is used to implement a callback which is notified
     * when the service is connected.
     */
    public interface ServiceConnectedCallback {
        void onServiceConnect();
    }

    /**
     * Creates and returns an instance of ChromeCustomTabHelper
     * @return instance of the ChromeCustomTabHelper
     */
    public static synchronized ChromeCustomTabHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ChromeCustomTabHelper();
        }
        return sInstance;
    }

    /**
     * Private constructor.
     */
    private ChromeCustomTabHelper() {
        // Private constructor
    }

    /**
     * Set the observer to react when the service is connected.
     * @param connectionCallback the observer
     */
    public void setConnectionCallback(ServiceConnectedCallback connectionCallback) {
        mConnectionCallback = connectionCallback;
    }

    /**
     * This method is used to create the binding connection with the service.
     * @param context The context for the current app
     * @return packageNameToUse The packageName has been used to bind service
     */
    public String bindService(Context context) {
        // A null package means no installed browser offers the Custom Tabs service, so nothing is
        // bound and null is returned.
        String packageNameToUse = getPackageNameToUse(context);
        boolean isBindServiceSuccessed = false;
        if (packageNameToUse != null) {
            mChromeTabServiceConnection = new ChromeTabServiceConnection();
            isBindServiceSuccessed = CustomTabsClient.bindCustomTabsService(context,
                    packageNameToUse, mChromeTabServiceConnection);
        }
        // Returns the package only when the bind call reported success; a failed bind still leaves
        // the new connection object in the field.
        return isBindServiceSuccessed ? packageNameToUse : null;
    }

    /**
     * This method is used to open the web page by Chrome Custom Tab or normal web view.
     *
     * @param context The current context
     * @param url The url to open
     * @param customTabsCallback The observer
     * @return true means getting result by CustomTab, false means normal web view.
     */
    public boolean launchUrl(Context context, String url,
            CustomTabsCallback customTabsCallback) {
        // The partner code is appended before any branch runs, so both the Custom Tab and the web
        // view open the same URL; a null result opens nothing and returns false.
        String partnerUrl = Utils.appendPartnerCodeToUrl(context.getResources(), url);
        boolean result = true;
        if (partnerUrl == null) {
            return false;
        } else if (mTabClient == null) {
            startNormalWebView(context, partnerUrl);
            return false;
        } else {
            // A new session is created for each launch so the given callback receives this tab's
            // navigation events; a null session sends the page to the web view instead.
            mCustomTabsSession = mTabClient.newSession(customTabsCallback);
            if (mCustomTabsSession == null) {
                result = false;
                startNormalWebView(context, partnerUrl);
                return result;
            }
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(
                        ContextCompat.getColor(context, R.color.local_primarydark_color_dark))
                .setShowTitle(true)
                .setStartAnimations(context, R.anim.slide_in_down, R.anim.slide_out_up);
        CustomTabsIntent customTabsIntent = builder.build();
        // FLAG_ACTIVITY_NO_HISTORY keeps the tab activity off the back stack once the user leaves
        // it.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            customTabsIntent.launchUrl(context, Uri.parse(partnerUrl));
        } catch (ActivityNotFoundException ex) {
            result = false;
            startNormalWebView(context, partnerUrl);
        }
        return result;
    }

    /**
     * Unbind the service.
     *
     * @param context The context for the current app
     */
    public void unbindService(Context context) {
        // Only unbinds when a connection was created by bindService; the chosen package stays
        // cached for the next bind.
        if (mChromeTabServiceConnection != null) {
            context.unbindService(mChromeTabServiceConnection);
            mTabClient = null;
            mCustomTabsSession = null;
            mChromeTabServiceConnection = null;
        }
    }

    /**
     * Start activity to display the web view with the given url.
     *
     * @param context The context of current app
     * @param url The url to open
     */
    public void startNormalWebView(Context context, String url) {
        Intent intent = new Intent(context, WebContentPresenterActivity.class);
        // WebContentPresenterActivity reads the URL from this extra key, so the key must match on
        // both sides.
        intent.putExtra("url_to_open", url);
        context.startActivity(intent);
    }

    /**
     * Push Google Analytics event.
     *
     * @param intent The intent
     */
    public void pushGoogleAnalyticsEvents(Intent intent) {
        // The event is pushed only when the intent carries the widget click extra, using that
        // extra's value as the event action; the app view is pushed in every case, including a
        // null intent.
        if (intent != null
                && intent.hasExtra("WebContentPresenterActivity.WidgetClick")) {
            String label = intent.getStringExtra("WebContentPresenterActivity.WidgetClick");
            GaGtmUtils.getInstance().pushEvent("Main", label, "", 0L);
        }
        // Calls GaGtmUtils directly on the calling thread rather than through the background
        // handler in GoogleAnalyticsUtils.
        GaGtmUtils.getInstance().pushAppView("WebView");
    }

    /**
     * Goes through all apps that handle VIEW intents and have a warmup service. Picks
     * the only one if there is just one, otherwise the default VIEW handler if it supports
     * Custom Tabs, otherwise one of the known Chrome packages. Returns NULL if no Chrome
     * Custom Tab support.
     *
     * @return The package name recommended to use for connecting to custom tabs related components
     */
    private synchronized String getPackageNameToUse(Context context) {
        // Synchronized so two callers cannot run the package query at the same time and race on
        // the cached field.
        if (mPackageNameToUse != null) {
            return mPackageNameToUse;
        }

        PackageManager pm = context.getPackageManager();
        // A fixed http URL is used only to find apps that handle web VIEW intents; the page itself
        // is never opened.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.accuweather.com"));
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        String defaultViewHandlerPackageName = null;
        try {
            for (ResolveInfo resolveInfo :
                    pm.queryIntentActivities(activityIntent, 0)) {
                Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
                // A package counts only when it also exposes the Custom Tabs service action, so
                // plain browsers without that service are skipped.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(resolveInfo.activityInfo.packageName);
                }
            }
            // Get default VIEW intent handler.
            ResolveInfo viewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            if (viewHandlerInfo != null) {
                defaultViewHandlerPackageName = viewHandlerInfo.activityInfo.packageName;
            }
        } catch (SecurityException exception) {
            Log.d(TAG, "PackageManager.queryIntentActivities() or resolveActivity() throwing Security exception.");
        }
        // Choice order: no candidates gives null, a single candidate is taken as is, then the
        // default VIEW handler if it supports Custom Tabs, then the known Chrome packages from
        // stable to dev. For example, if both com.chrome.beta and a third-party browser qualify
        // and neither is the default handler, com.chrome.beta is chosen.
        if (packagesSupportingCustomTabs.isEmpty()) {
            mPackageNameToUse = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            mPackageNameToUse = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            mPackageNameToUse = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            mPackageNameToUse = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            mPackageNameToUse = "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            mPackageNameToUse = "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            mPackageNameToUse = "com.google.android.apps.chrome";
        } else {
            mPackageNameToUse = null;
        }
        return mPackageNameToUse;
    }

    /**
     * This class is used to handle service connection
     */
    private class ChromeTabServiceConnection extends CustomTabsServiceConnection {

        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            // The client must be stored before the callback fires, because listeners usually call
            // launchUrl right away.
            mTabClient = client;
            // Asks the browser process to start early so the first tab opens faster; 0 means no
            // flags.
            mTabClient.warmup(0L);
            if (mConnectionCallback != null) {
                mConnectionCallback.onServiceConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the client is cleared; the session stays set but goes unused, because launchUrl
            // checks mTabClient first and makes a new session.
            mTabClient = null;
        }
    }
}
