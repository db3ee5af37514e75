/*
 * Opens the URL from the url_to_open extra in a custom tab through the shared
 * ChromeCustomTabHelper, while the activity itself stays invisible. onCreate binds the custom tabs
 * service. If binding returns null, it opens a normal web view and finishes at once; otherwise it
 * waits for onServiceConnect or a 500 ms timeout, whichever comes first. The activity finishes
 * when launching fails, when the tab is hidden, or when it stops.
 */
package com.velnenor.xperiaweather;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.customtabs.CustomTabsCallback;
import android.support.v7.app.AppCompatActivity;

import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;

public class ChromeCustomTabActivity extends AppCompatActivity implements
        ChromeCustomTabHelper.ServiceConnectedCallback {

    private ChromeCustomTabHelper mChromeCustomTabHelper;
    private String mUrl;
    private Handler mHandler;
    /**
     * Fallback launch in case the connect callback hasn't arrived within 500 ms.
     */
    private Runnable mLaunchUrlRunnable = new Runnable() {
        @Override
        public void run() {
            mChromeCustomTabHelper.setConnectionCallback(null);
            launchUrl();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra("url_to_open");
        mHandler = new Handler(Looper.getMainLooper());

        setVisible(false);

        mChromeCustomTabHelper = ChromeCustomTabHelper.getInstance();
        // The helper reports onServiceConnect to this activity; the callback is cleared again in
        // onStop.
        mChromeCustomTabHelper.setConnectionCallback(this);
        mChromeCustomTabHelper.pushGoogleAnalyticsEvents(getIntent());
        if (mChromeCustomTabHelper.bindService(getApplicationContext()) == null) {
            mChromeCustomTabHelper.startNormalWebView(this, mUrl);
            finish();
        } else {
            // Start a delayed runnable to be able to launch the url if the
            // onServiceConnect callback is not called
            mHandler.postDelayed(mLaunchUrlRunnable, 500);
        }
    }

    @Override
    public void onServiceConnect() {
        // Cancels the pending fallback so the URL opens only once.
        mHandler.removeCallbacks(mLaunchUrlRunnable);
        launchUrl();
    }

    private void launchUrl() {
        if (!mChromeCustomTabHelper.launchUrl(this, mUrl, new CustomTabsNavigationCallback())) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mChromeCustomTabHelper.unbindService(getApplicationContext());
        mChromeCustomTabHelper.setConnectionCallback(null);

        finish();
    }

    @Override
    protected void onDestroy() {
        // A finish() inside onCreate goes straight to onDestroy without passing through onStop, so
        // the helper is unbound and its callback cleared here as well.
        mChromeCustomTabHelper.unbindService(getApplicationContext());
        mChromeCustomTabHelper.setConnectionCallback(null);

        super.onDestroy();
    }

    private class CustomTabsNavigationCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            super.onNavigationEvent(navigationEvent, extras);
            // TAB_HIDDEN means the tab is no longer shown, leaving nothing for this invisible
            // activity to do.
            if (navigationEvent == TAB_HIDDEN) {
                finish();
            }
        }
    }
}
