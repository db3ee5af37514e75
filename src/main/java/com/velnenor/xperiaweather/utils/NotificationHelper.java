/*
 * Wraps NotificationManager for the app through one eagerly created shared instance. init must run
 * once with a context before notify or cancel, because it stores the application context and, on
 * Oreo and later, creates the severe weather alert channel that notifications are posted to. The
 * manager itself is fetched lazily on first use and cached.
 */
package com.velnenor.xperiaweather.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.velnenor.xperiaweather.R;

/**
 * Helper class for notifications.
 *
 * <p>Provides APIs to notify with notification channels to support Android O.
 */
@SuppressLint("NewApi")
public class NotificationHelper {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final NotificationHelper sNotificationHelper = new NotificationHelper();

    /**
     * Null until init runs; getManager and the channel setup read it, so calling notify or cancel
     * before init fails.
     */
    private Context mContext;
    private NotificationManager mManager;

    public static NotificationHelper getInstance() {
        return sNotificationHelper;
    }

    /**
     * Initializes an NotificationHelper instance which includes creating notification
     * channels.
     *
     * @param context Application context.
     */
    public void init(Context context) {
        // A second init call throws instead of replacing the stored context; the application
        // context is kept so no activity is held for the process lifetime.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            createNotificationChannel();
        } else {
            throw new IllegalStateException("context has already been set");
        }
    }

    @SuppressLint("NewApi")
    private void createNotificationChannel() {
        // Notification channels exist only from Oreo on; older releases post without a channel.
        if (CompatUtils.hasOreoOrHigher()) {
            NotificationChannel severeWeatherAlertChannel = new NotificationChannel(
                    "severeWeatherAlertChannel",
                    mContext.getString(R.string.severe_weather_alert_channel),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound and null attributes make the channel silent; alerts are shown on the
            // lock screen in full because visibility is public.
            setChannelProperties(severeWeatherAlertChannel,
                    mContext.getColor(R.color.notification_color),
                    null,
                    null,
                    Notification.VISIBILITY_PUBLIC);
            // Creating a channel that already exists with the same ID does not add a second one,
            // so this is harmless on each process start.
            getManager().createNotificationChannel(severeWeatherAlertChannel);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.O)
    private void setChannelProperties(NotificationChannel channel, int color,
                                           Uri sound, AudioAttributes audioAtrr,
                                           int lockscreenVisibility) {
        channel.setLightColor(color);
        channel.setSound(sound, audioAtrr);
        channel.setLockscreenVisibility(lockscreenVisibility);
    }

    public void notify(String tag, int id, Notification notification) {
        getManager().notify(tag, id, notification);
    }

    public void cancel(String tag, int id) {
        getManager().cancel(tag, id);
    }

    /**
     * Cached after the first lookup, so repeated notify and cancel calls reuse one manager.
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
