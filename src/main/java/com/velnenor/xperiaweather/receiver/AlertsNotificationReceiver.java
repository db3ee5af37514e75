/*
 * Turns a broadcast that carries a city key in the "id" extra into weather-alert notifications. It
 * reads the city name and each alert's priority, text and link from the AGGREGATES rows for that
 * city. It then checks the city's own SharedPreferences and hands each qualifying alert to
 * NotificationSender. All of this runs synchronously inside onReceive.
 */
package com.velnenor.xperiaweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.xperiaweather.NotificationSender;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderContract;
import com.velnenor.xperiaweather.settings.ClientSettings;

/**
 * A {@link BroadcastReceiver} that sends notifications for the weather alerts of a city.
 */
public class AlertsNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cityKey = intent.getStringExtra("id");
        // Without a key there is no city to look up, so the broadcast is ignored.
        if (TextUtils.isEmpty(cityKey)) {
            return;
        }

        Uri uri = Uri.withAppendedPath(
                WeatherProviderContract.Uris.AGGREGATES, cityKey);
        String[] projection = new String[] {
                "City_LocalizedName",
                "Alert_Priority",
                "Alert_Description_Localized",
                "Alert_MobileLink"
        };
        // try-with-resources closes the cursor on every exit, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, new String[0],
                null)) {
            // ContentResolver.query can return null when the provider is unavailable.
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                do {

                    String cityName = cursor.getString(cursor.getColumnIndex("City_LocalizedName"));
                    String alertSummary = cursor.getString(
                            cursor.getColumnIndex("Alert_Description_Localized"));
                    String alertLink = cursor.getString(
                            cursor.getColumnIndex("Alert_MobileLink"));
                    int priority = cursor.getInt(cursor.getColumnIndex("Alert_Priority"));

                    if (TextUtils.isEmpty(cityName) ||
                            TextUtils.isEmpty(alertSummary) ||
                            TextUtils.isEmpty(alertLink)) {
                        continue;
                    }

                    // Send severe weather alert notification if settings allow and summary differs
                    // from the last stored one, to avoid duplicate notifications for the same alert
                    SharedPreferences settings =
                            ClientSettings.getSettingsSharedPreference(context, cityKey);
                    // severeAlert defaults to false, so alerts stay silent until the setting is
                    // turned on, and only priority 70 or lower passes. The " " default never
                    // equals a non-empty summary, so when nothing is stored the summary check
                    // passes.
                    if (settings.getBoolean("severeAlert", false) && (priority <= 70) &&
                            !settings.getString("AlertSummary", " ").equals(alertSummary)) {
                        NotificationSender notificationSender = new NotificationSender(context);
                        // cityKey.hashCode() serves as the notification id, so all alerts of one
                        // city are sent under the same id.
                        notificationSender.sendNotification(cityKey, cityKey.hashCode(),
                                cityName, alertSummary, alertLink);
                    }
                } while (cursor.moveToNext());
            }
        }
    }
}
