/*
 * Sends analytics events and screen views to the Tag Manager helper on one background thread, and
 * only when the system analytics setting allows tracking. init decides once whether tracking is on
 * by creating the thread and its handler, and every push method checks that handler, so calls made
 * before init or with tracking off are dropped silently. Each push is wrapped in a small Runnable
 * that holds its values until the background thread runs it.
 */
package com.velnenor.xperiaweather.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.xperiaweather.R;

/**
 * Provides GoogleAnalytics functionality.
 */
public class GoogleAnalyticsUtils {

    private static final String LOG_TAG = GoogleAnalyticsUtils.class.getSimpleName();

    /**
     * Background-priority thread whose looper serves sBgHandler; it is started only when tracking
     * is enabled.
     */
    private static HandlerThread sBgThread;
    /**
     * Non-null exactly when tracking was enabled and the thread's looper was available; every push
     * method uses it as the "tracking is on" flag.
     */
    private static Handler sBgHandler;

    public static void init(Context context) {
        if (isTrackingEnabled(context)) {
            sBgThread = new HandlerThread("AnalyticsDispatch", Process.THREAD_PRIORITY_BACKGROUND);
            sBgThread.start();
            Looper looper = sBgThread.getLooper();
            // getLooper returns null if the thread has already died, in which case no handler is
            // made and tracking stays off.
            if (null != looper)
                sBgHandler = new Handler(looper);
        }
        // Exception parsing and the Tag Manager container are initialized only when the handler
        // exists, so disabled tracking never touches the helper.
        if (null != sBgHandler){
            GaGtmExceptionParser.enableExceptionParsing(context);
            GaGtmUtils.getInstance().init(context, "GTM-XXXXXXX",
                    R.raw.gtm_empty_default_container, 1, 2, null);
        }
    }

    public static void pushEvent(String category, String action) {
        // Shorthand with an empty label and a value of 0.
        pushEvent(category, action, "", 0);
    }

    /**
     * Pushes an event to the Google Analytics Tag Manager.
     *
     * @param category The event category
     * @param action The action associated with the event
     * @param label Additional description of the event
     * @param value Value to associate with the event
     */
    public static void pushEvent(String category, String action, String label, int value) {
        if (null != sBgHandler) {
            // One handler thread runs posts in order, so events reach the helper in the order they
            // were pushed.
            sBgHandler.post(new PushEvent(category, action, label, value));
        }
    }

    public static void pushAppView(String screenName) {
        if (null != sBgHandler) {
            sBgHandler.post(new PushAppView(screenName));
        }
    }

    public static boolean isTrackingEnabled(Context context) {
        // Tracking is on only when the system setting reads exactly 1; any other value means off.
        return GaGtmSystemSetting.readSomcGaSetting(context) == 1;
    }

    private static class PushEvent implements Runnable {

        private final String mCategory;
        private final String mAction;
        private final String mLabel;
        /**
         * Held as long to match the helper's pushEvent signature; the int from pushEvent is
         * widened when it is passed in.
         */
        private final long mValue;

        public PushEvent(String category, String action, String label, long value) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
        }

        @Override
        public void run() {
            GaGtmUtils.getInstance().pushEvent(mCategory, mAction, mLabel, mValue);
        }
    }

    private static class PushAppView implements Runnable {

        private final String mScreenName;

        public PushAppView(String screenName) {
            mScreenName = screenName;
        }

        @Override
        public void run() {
            GaGtmUtils.getInstance().pushAppView(mScreenName);
        }
    }
}
