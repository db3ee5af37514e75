/*
 * Reads the first row of a weather cursor into a details card that shows either an active weather
 * alert or the forecast summary, together with a matching link. A null or empty cursor gives this
 * same class with hasData false and every string null. hasWeatherWarning decides both the content
 * and the URL, so the two always come from the same source.
 */
package com.velnenor.xperiaweather.views.binding;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnenor.xperiaweather.utils.Utils;

@SuppressWarnings("java:S107")
public class DetailsModel implements CardModel {

    private boolean isDaytime;
    private String summary;
    private String extendedForecastUrl;
    private String forecastUrl;
    private String alertUrl;
    private String alert;
    private boolean hasData = true;

    /**
     * Also moves the cursor to its first row; a missing column makes getColumnIndexOrThrow throw.
     */
    private DetailsModel(Context context, Cursor cursor) {

        if (cursor == null || !cursor.moveToFirst()) {
            hasData = false;
            return;
        }

        summary = cursor.getString(cursor.getColumnIndexOrThrow(
                "Forecast_Weather_Summary"));
        alert = cursor.getString(cursor.getColumnIndexOrThrow(
                "Alert_Description_Localized"));
        forecastUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                Utils.getForecastDayMobileLinkColumnName(context)));
        extendedForecastUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                Utils.getExtendedForecastColumnName(context)));
        alertUrl = cursor.getString(cursor.getColumnIndexOrThrow(
                "Alert_MobileLink"));

        String timeOfDay = cursor.getString(cursor.getColumnIndexOrThrow(
                "Condition_IsDayTime"));
        // A missing value counts as daytime; any string other than exactly "true", such as "TRUE"
        // or "false", means night.
        isDaytime = (timeOfDay == null || timeOfDay.equals("true"));
    }

    public static DetailsModel newInstance(Context context, Cursor cursor) {
        return new DetailsModel(context, cursor);
    }

    public boolean hasData() {
        return hasData;
    }

    public String getDetailsContent() {
        return hasWeatherWarning() ? getAlert() : getSummary();
    }

    public String getDetailsUrl() {
        // Example: with no alert link and an empty forecastUrl, the extended forecast link is
        // returned. With an alert link and alert text present, the alert link wins over both
        // forecast links.
        return hasWeatherWarning() ? getAlertUrl() : (!TextUtils.isEmpty(getForecastUrl())?getForecastUrl():getExtendedForecastUrl());
    }

    public boolean hasDetailsContent() {
        return !TextUtils.isEmpty(getDetailsContent());
    }

    public boolean hasWeatherWarning() {
        // A warning needs both a non-empty alert link and non-empty alert text; either one alone
        // falls back to the summary.
        return hasAlert() && !TextUtils.isEmpty(getAlert());
    }

    public String getSummary() {
        return summary;
    }

    public String getForecastUrl() {
        return forecastUrl;
    }

    public String getExtendedForecastUrl() {
        return extendedForecastUrl;
    }

    public String getAlert() {
        return alert;
    }

    public boolean isDaytime() {
        return isDaytime;
    }

    private String getAlertUrl() {
        return alertUrl;
    }

    private boolean hasAlert() {
        return !TextUtils.isEmpty(alertUrl);
    }
}
