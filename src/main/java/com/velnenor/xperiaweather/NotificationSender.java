/*
 * Builds and posts severe weather alert notifications on the severeWeatherAlertChannel channel.
 * The constructor sets up a single builder with the fixed look. Each sendNotification call
 * overwrites the title, text, big-text style and both intents before building and posting through
 * NotificationHelper. Clicks and dismissals both return as broadcasts to
 * NotificationDismissReceiver, carrying the notification id, URL and description as extras.
 */
package com.velnenor.xperiaweather;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.velnenor.xperiaweather.utils.CompatUtils;
import com.velnenor.xperiaweather.utils.NotificationHelper;
import com.velnenor.xperiaweather.utils.Utils;

/**
 * NotificationSender class that helps with sending notifications
 */
public class NotificationSender {
    private final Context mContext;
    /**
     * Shared by every sendNotification call; only the per-alert fields are reset each time.
     */
    private final NotificationCompat.Builder mNotificationBuilder;


    /**
     * Constructor for NotificationSender class
     *
     * @param context the context of the application
     */
    public NotificationSender(Context context) {
        mContext = context.getApplicationContext();
        NotificationHelper.getInstance();

        // Auto-cancel removes the alert when it is tapped, and only-alert-once keeps updates to
        // the same notification silent.
        mNotificationBuilder = new NotificationCompat.Builder(context,
                "severeWeatherAlertChannel")
                .setColor(ContextCompat.getColor(mContext, R.color.notification_color))
                .setOngoing(false)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);

        mNotificationBuilder.setSmallIcon(R.drawable.ic_weather_notification_icon_small);

        // The large icon is set only on Nougat and later.
        if (CompatUtils.hasNougatOrHigher()) {
            mNotificationBuilder.setLargeIcon(Utils.getBitmap(
                    ContextCompat.getDrawable(context, R.drawable.ic_weather_notification_icon_large)));
        }
    }


    /**
     * Method that displays the generic weather alert
     *
     * @param notificationId The correct notificationId, should be a unique identifier of the weather client
     * @param description    Holds information about alerts and if there are no alerts
     */
    public void sendNotification(String notificationId,
                                 Integer alertUniqueIdentifier,
                                 String eventName,
                                 String description,
                                 String url) {

        // The event name is the title, and the description fills both the collapsed text and the
        // expanded big-text view.
        mNotificationBuilder.setContentTitle(eventName);
        mNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mNotificationBuilder.setContentText(description);

        // alertUniqueIdentifier is unboxed to int here, so it must not be null.
        mNotificationBuilder.setContentIntent(getPendingIntent(notificationId,
                alertUniqueIdentifier, url, description, "weather_alert_notification_click_action"));
        mNotificationBuilder.setDeleteIntent(getPendingIntent(notificationId,
                alertUniqueIdentifier, url, description, "weather_alert_notification_delete_action"));

        Notification notification = mNotificationBuilder.build();
        // Posts under the notificationId tag and alertUniqueIdentifier.
        NotificationHelper.getInstance().notify(notificationId, alertUniqueIdentifier, notification);
    }


    private PendingIntent getPendingIntent(String notificationId, int alertUniqueIdentifier,
                                           String optionalURL, String description, String action) {
        Intent intent = new Intent(mContext, NotificationDismissReceiver.class);
        intent.setAction(action);

        intent.putExtra("weather_alert_notification_id", notificationId);
        intent.putExtra("weather_alert_url", optionalURL);
        intent.putExtra("weather_alert_description", description);

        // alertUniqueIdentifier is the request code, and PendingIntents match on request code plus
        // action but not extras. Click and delete therefore stay distinct, while a later alert
        // with the same identifier and action reuses the PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with the newest URL and description.
        return PendingIntent.getBroadcast(
                mContext, alertUniqueIdentifier, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
