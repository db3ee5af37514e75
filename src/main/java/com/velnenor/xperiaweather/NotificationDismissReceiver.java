/*
 * Handles broadcasts from tapped or dismissed weather alert notifications. A tap opens the alert's
 * URL through ChromeCustomTabActivity and cancels the notification; a dismissal changes nothing
 * else. In both cases, the alert description is saved as AlertSummary in the settings of the
 * notification id, and also under client "0" when the weather_client_id extra is "0".
 */
package com.velnenor.xperiaweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.utils.NotificationHelper;

public class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            String notificationId =
                    intent.getExtras().getString("weather_alert_notification_id");
            String description = intent.getExtras().getString(
                    "weather_alert_description");

            String weatherClientId = intent.getExtras().getString(
                    "weather_client_id");

            // The actions match those that NotificationSender puts on its content and delete
            // intents.
            switch (intent.getAction()) {
                case "weather_alert_notification_delete_action":
                    // Intentionally left blank
                    break;
                case "weather_alert_notification_click_action":
                    // Start URL, and close notification
                    Intent chromeCustomTab =
                            new Intent(context, ChromeCustomTabActivity.class);
                    chromeCustomTab.putExtra("url_to_open",
                            intent.getStringExtra("weather_alert_url"));
                    // The receiver's context is not an activity, so the activity must start in a
                    // new task.
                    chromeCustomTab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(chromeCustomTab);
                    // Uses notificationId as the tag and its hashCode as the id.
                    NotificationHelper.getInstance().cancel(notificationId,
                            notificationId.hashCode());
                    break;
                default:
                    break;
            }

            // Only client "0" also gets the summary written under its own client id.
            if ("0".equals(weatherClientId)) {
                ClientSettings.getSettingsSharedPreference(
                        context, weatherClientId).edit()
                        .putString("AlertSummary", description)
                        .apply();
            }

            // Runs for both click and delete, so the summary is stored whichever way the user
            // leaves the notification.
            ClientSettings.getSettingsSharedPreference(context, notificationId).edit()
                    .putString("AlertSummary", description)
                    .apply();

        }
    }
}
