/*
 * Formatting and lookup helpers for the weather screens. They turn raw integers and floats into
 * locale-aware text (temperatures, wind speed, percent, precipitation, sunrise and sunset), turn
 * hour offsets into time zone IDs and calendars, pick provider column names from the user's
 * temperature unit, and split spannable text and render or mirror bitmaps. They also insert and
 * remove cities and cancel alert notifications. The only shared state is a cache of resource
 * strings and weekday names, guarded by sLock. Every reader must take sLock and call
 * updateFormatStringsLocked before reading that cache, so a configuration change such as a new
 * locale reloads it first.
 */
package com.velnenor.xperiaweather.utils;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.provider.provider.WeatherProviderUtils;
import com.velnenor.xperiaweather.settings.ClientSettings;
import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Monitor for every cached static field below. Java monitors are reentrant, so a nested path
     * such as formatRealFeel calling getTemperatureText, which calls formatDegrees, takes the lock
     * again on the same thread without deadlocking.
     */
    private static final Object sLock = new Object();

    /**
     * Copy of the configuration the cache was last filled from. The copy is compared with the
     * current configuration on every access, and any difference triggers a full reload.
     */
    private static Configuration sLastConfig;

    /**
     * Resource strings loaded for sLastConfig. They are only ever written and read while sLock is
     * held.
     */
    private static String sTemperatureSeparator;
    private static String sDegreeFormatString;
    private static String sDegreeSymbol;
    private static String sSpeedMeterPerSecond;
    private static String sSpeedMilesPerHour;
    private static String sSpeedKiloMeterPerHour;
    private static String sFeelsLike;
    private static String sSpeedKnots;
    private static String sNoValueSymbol;
    private static String sShortNoValueSymbol;
    private static String sMinusSign;
    /**
     * Indexed like DateFormatSymbols.getWeekdays(): Calendar.SUNDAY (1) through Calendar.SATURDAY
     * (7), with index 0 holding an empty entry.
     */
    private static String[] sWeekdays;
    private static String[] sShortWeekdays;

    /**
     * Updates the format strings based on the provided Application Context, if required.
     * This method needs to be called from within synchronized(sLock)
     *
     * @param context the Application context
     */
    private static void updateFormatStringsLocked(Context context) {
        // Configuration.equals compares every field, so a change of orientation or font scale also
        // forces a reload, not only a change of locale.
        Configuration config = context.getResources().getConfiguration();
        if (sLastConfig == null || sLastConfig != null && !sLastConfig.equals(config)) {
            sLastConfig = new Configuration(config);
            sDegreeFormatString = context.getString(
                    R.string.degree_format_not_translatable);
            sSpeedMeterPerSecond = context.getString(R.string.speed_metric_format);
            sSpeedMilesPerHour = context.getString(R.string.speed_imperial_format);
            sSpeedKiloMeterPerHour = context.getString(R.string.speed_metric_format_kmh);
            sDegreeSymbol = context.getString(R.string.degree_symbol_not_translatable);
            sTemperatureSeparator = context.getString(R.string.temperature_separator);
            sFeelsLike = context.getString(R.string.feels_like);
            sSpeedKnots = context.getString(R.string.speed_format_knots);
            sNoValueSymbol = context.getString(R.string.no_value);
            sShortNoValueSymbol = context.getString(R.string.short_no_value);
            sMinusSign = context.getString(R.string.sign_minus);
            // DateFormatSymbols.getInstance() uses the JVM default locale, so weekday names follow
            // Locale.getDefault() rather than the locale in the context's configuration.
            DateFormatSymbols symbols = DateFormatSymbols.getInstance();
            // The capitalize overload changes the array in place and returns that same array.
            sWeekdays = capitalize(symbols.getWeekdays());
            sShortWeekdays = symbols.getShortWeekdays();
        }
    }

    /**
     * Capitalize the specified array of strings
     */
    private static String[] capitalize(String[] s) {
        // Works in place: the caller's array is changed and returned, not copied.
        for (int i = 0; i < s.length; i++) {
            s[i] = capitalize(s[i]);
        }
        return s;
    }

    /**
     * Capitalize the specified string. If the first char has a case mapping, capitalize it.
     */
    private static String capitalize(String s) {
        if (!TextUtils.isEmpty(s)) {
            // Reads a whole code point so that a supplementary character, which is two chars long,
            // is upper-cased as one unit. For example, "monday" becomes "Monday", and an empty or
            // null string is returned unchanged.
            int idx = s.codePointAt(0);
            int cnt = Character.charCount(idx);
            // Uses Locale.getDefault() for the case mapping, so locale-specific rules, such as the
            // Turkish dotted I, follow the default locale.
            return s.substring(0, cnt).toUpperCase(Locale.getDefault()) + s.substring(cnt);
        } else {
            return s;
        }
    }

    /**
     * Returns a string containing the temperature in degrees.
     *
     * @param context the application context, cannot be null
     * @param tempValue the integer value of the temperature
     * @return string containing temperature in degrees, for example "-20°"
     */
    public static String formatDegrees(Context context, int tempValue) {
        // This is the pattern every cache reader follows: lock, refresh if the configuration
        // changed, then read while still holding the lock.
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            // The cached format receives the int as is. For -20, the documented output is "-20°".
            return String.format(sDegreeFormatString, tempValue);
        }
    }

    /**
     * Returns the full no value symbol, for example 'n/a'
     *
     * @param context the application context, cannot be null
     */
    public static String getNoValueSymbol(Context context) {
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            return sNoValueSymbol;
        }
    }

    /**
     * Returns the short no value symbol, for example '-'
     *
     * @param context the application context, cannot be null
     */
    public static String getShortNoValueSymbol(Context context) {
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            return sShortNoValueSymbol;
        }
    }

    /**
     * Returns a string containing the input value as percent.
     * The string depends on the layout direction of the displays configuration.
     * For example in Arabic configuration this method returns a '%' character before the number.
     *
     * @param context the application context, cannot be null
     * @param value the integer value of the percent
     * @return string containing the percent, for example "99%"
     */
    public static String formatPercent(Context context, int value) {
        // Uses a plain number format in the configuration's locale, so digits are localized. The
        // percent sign is attached by hand, so 99 gives "99%" and not the 9900% that a percent
        // formatter would produce.
        NumberFormat form = NumberFormat.getInstance(
                context.getResources().getConfiguration().locale);
        // In a right-to-left layout the sign goes first, producing "%99".
        return isRtlLayoutDirection(context) ? ("%" + form.format(value))
                : (form.format(value) + "%");
    }

    /**
     * Returns a string containing the real feel temperature.
     *
     * @param context the application context, cannot be null
     * @param tempValue the integer value of the real feel temperature
     * @return string containing the real feel temperature, for example "Feels Like -20°"
     */
    public static String formatRealFeel(Context context, int tempValue) {
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            // Passes isHourly=false, so an Integer.MIN_VALUE temperature becomes the short
            // no-value symbol. This call takes sLock again, which is allowed because the monitor
            // is reentrant.
            String tempStr = getTemperatureText(context, tempValue, false);
            return String.format("%s %s", sFeelsLike, tempStr);
        }
    }

    /**
     * Returns a string containing the speed.
     *
     * @param context the application context, cannot be null
     * @param speedValue the float value of the speed
     * @param tempUnit the temperature unit that determines the unit of the input speedValue
     * @param windSpeedUnit the wind speed unit that determines the unit of the output
     * @return string containing the speed value and wind speed unit, for example: "31 mph"
     */
    public static String formatSpeed(Context context, float speedValue, TemperatureUnit tempUnit,
            WindSpeedUnit windSpeedUnit) {
        // The conversion reads no cached state, so it runs before the lock is taken.
        int actualValue = convertWindSpeed(speedValue, tempUnit, windSpeedUnit);
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            // Metres per second is the fallback for any unit that no case below handles.
            String windSpeedFormatString = sSpeedMeterPerSecond;
            switch (windSpeedUnit) {
                case MILESPERHOUR:
                    windSpeedFormatString = sSpeedMilesPerHour;
                    break;
                case METERSPERSECOND:
                    windSpeedFormatString = sSpeedMeterPerSecond;
                    break;
                case KILOMETERSPERHOUR:
                    windSpeedFormatString = sSpeedKiloMeterPerHour;
                    break;
                // There is no break here, but control only falls into the default branch, which
                // just breaks, so the knots format is kept.
                case KNOTS:
                    windSpeedFormatString = sSpeedKnots;
                default:
                    break;
            }
            // The format receives the already rounded int. For example, 31 with the miles-per-hour
            // format gives "31 mph".
            return String.format(windSpeedFormatString, actualValue);
        }
    }

    /**
     * Returns the time zone ID
     *
     * @param timeOffset the time difference from UTC in hours
     * @return the TimeZone ID in GMT(+|-)[hh]:[mm] format or the TimeZone ID which is available
     *         currently in Android
     */
    public static String getTimeZone(float timeOffset) {
        // Integer.MIN_VALUE marks an undefined time offset
        if (timeOffset == Integer.MIN_VALUE) {
            // An undefined offset is treated as UTC.
            timeOffset = 0;
        }

        // Converts to whole minutes, truncating toward zero. For example, 5.5 hours becomes 330
        // minutes, giving hh=5 and mm=30, and 5.75 becomes 345, giving hh=5 and mm=45.
        int minuteVar = (int) (60.0f * timeOffset);
        int hh = minuteVar / 60;
        int mm = minuteVar % 60;

        // getAvailableIDs takes a raw offset in milliseconds: 5.5 hours is 19,800,000. It returns
        // every zone ID with that standard offset, ignoring daylight saving time, and the first ID
        // in the platform's order is used.
        String[] available = TimeZone.getAvailableIDs((int) (1000 * 60 * 60 * timeOffset));
        // When no zone has that exact offset, a custom ID is built by hand. For example, 14.5 with
        // no matching zone gives "GMT+14:30".
        if (available == null || available.length == 0) {
            if (hh < 0) {
                // A negative hh already carries its own minus sign, so no sign is added in this
                // branch.
                return mm == 0 ? "GMT" + hh + ":00" : "GMT" + hh + ":" + mm;
            } else {
                return mm == 0 ? "GMT+" + hh + ":00" : "GMT+" + hh + ":" + mm;
            }
        }
        return available[0];
    }

    /**
     * Returns current GMT offset from Condition_LocalObservationDateTime in the cursor
     *
     * @param c the cursor from which to get the local date and time
     * @return current GMT offset
     */
    public static float getGmtOffset(Cursor c) {
        // Expects the value to contain 'T' followed by a time, then a '+' or '-' sign, two hour
        // digits, ':' and minutes. For example, "…T07:00:00+05:30" becomes "07:00:00+05:30", then
        // "05:30", giving hour 5 and minutes "30", and the result is 5 + 30/60 = 5.5.
        final String dateTime = c.getString(c
                .getColumnIndex("Condition_LocalObservationDateTime"));
        // Cutting at 'T' first means the dashes in the date part are never mistaken for the offset
        // sign.
        String sub = dateTime.substring(dateTime.indexOf('T') + 1);
        Float hour = 0f;
        if (sub.indexOf('+') > 0) {
            sub = sub.substring(sub.indexOf('+') + 1);
            hour = Float.valueOf(sub.substring(0, 2));
        } else if (sub.indexOf('-') > 0) {
            sub = sub.substring(sub.indexOf('-') + 1);
            hour = -Float.valueOf(sub.substring(0, 2));
        }
        // Everything after the first remaining ':' must parse as a plain number, or Float.valueOf
        // throws NumberFormatException.
        sub = sub.substring(sub.indexOf(':') + 1);
        Float min = Float.valueOf(sub);
        return hour + Math.copySign(min / 60, hour);
    }

    /**
     * Gets the capitalized weekday.
     */
    public static String getWeekday(Context context, Calendar cal, int daysToAdd) {
        String[] weekdays;
        // Reads the array reference under the lock so that a current array is handed to the
        // private overload.
        synchronized (sLock) {
            // Make sure the weekday names are loaded before reading them
            updateFormatStringsLocked(context);
            weekdays = sWeekdays;
        }
        return getWeekday(context, cal, daysToAdd, weekdays);
    }

    /**
     * Gets the capitalized weekday.
     */
    private static String getWeekday(Context context, Calendar cal, int daysToAdd,
            String[] weekdays) {
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Taking the sum modulo 7 turns
            // Saturday into 0, which is mapped back to index 7, so the empty index 0 is never
            // returned. For example, Friday (6) plus 3 gives 9 % 7 = 2, which is Monday.
            int day = (cal.get(Calendar.DAY_OF_WEEK) + daysToAdd) % 7;
            return (day == 0) ? weekdays[7] : weekdays[day];
        }
    }

    /**
     * Gets the gregorian calendar for the specified GMT offset
     *
     * @param gmtOffsetHours the time difference from UTC in hours
     * @return the gregorian calendar for the specified GMT offset
     */
    public static GregorianCalendar getCalendar(float gmtOffsetHours) {
        // The same Integer.MIN_VALUE sentinel as in getTimeZone, but here it selects the device's
        // default time zone instead of UTC.
        if (gmtOffsetHours != Integer.MIN_VALUE) {
            String time = getTimeZone(gmtOffsetHours);
            // TimeZone.getTimeZone falls back to GMT for an ID it cannot parse, so this always
            // yields a calendar.
            TimeZone timeZone = TimeZone.getTimeZone(time);
            return new GregorianCalendar(timeZone);
        } else {
            return new GregorianCalendar();
        }
    }

    /**
     * Returns a string containing the formatted maximum and minimum temperatures.
     *
     * @param context the application context, cannot be null
     * @param maxTemp the integer value of the maximum temperature
     * @param minTemp the integer value of the minimum temperature
     * @return string containing the formatted maximum and minimum temperatures,
     *         for example "15° | ++10°++"
     */
    public static Spannable getHighLowTemperatureText(Context context, int maxTemp, int minTemp) {
        synchronized (sLock) {
            updateFormatStringsLocked(context);
            // Both values use the daily (short) no-value symbol when a temperature is
            // Integer.MIN_VALUE.
            String maxTempString = Utils.getTemperatureText(context, maxTemp, false);
            String minTempString = Utils.getTemperatureText(context, minTemp, false);
            Spannable spannable = new SpannableString(
                    String.format("%s %s %s", maxTempString, sTemperatureSeparator, minTempString));
            // The span starts right after the maximum temperature and runs to the end, covering
            // the space, the separator and the minimum. Only the maximum keeps the default text
            // color. INCLUSIVE_INCLUSIVE also colors text that is later inserted at either edge.
            spannable.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.main_view_transparent_text_color)),
                    maxTempString.length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spannable;
        }
    }

    /**
     * Returns a formatted sunrise and sunset times string.
     *
     * @param context the application context, cannot be null
     * @param sunrise the long value of the sunrise time in seconds
     * @param sunset the long value of the sunset time in seconds
     * @param gmtOffset the time difference from UTC in hours
     * @return string containing formatted sunrise and sunset times,
     *         for example "6:00 am  2:47 pm"
     */
    public static String getSunriseSunsetText(Context context, long sunrise, long sunset,
            float gmtOffset) {
        String dateFormat = "";
        // Follows the user's 12/24-hour system setting, not the locale's default.
        if (DateFormat.is24HourFormat(context)) {
            dateFormat = context.getString(R.string.time_24_hours_format_sunrise_sunset);
        } else {
            dateFormat = context.getString(R.string.time_12_hours_format_sunrise_sunset);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String timeZone = getTimeZone(gmtOffset);
        // Times are shown in the location's zone, derived from gmtOffset, not in the device's
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

        // Converts seconds to milliseconds. The multiplication is done in long, so realistic epoch
        // seconds cannot overflow.
        Date sunriseTime = new Date(sunrise * 1000);
        Date sunsetTime = new Date(sunset * 1000);

        // The two times are joined by two spaces, as in "6:00 am  2:47 pm".
        return String.format("%s  %s", sdf.format(sunriseTime), sdf.format(sunsetTime));
    }

    /**
     * Returns a formatted precipitation string.
     * In case the input TemperatureUnit is metric and the input precipitation value is in inches,
     * it is converted and returned in millimeters.
     *
     * @param context the application context, cannot be null
     * @param tempUnit the temperature unit that indicates whether the output should be in inches
     *                 or millimeters
     * @param precipitation the precipitation value in inches
     * @return the formatted precipitation string,
     *         for example in case the input TemperatureUnit is
     *         Metric: the precipitation value is converted to millimeters: "4mm",
     *         Imperial: uses inches as a unit: "0.16"
     */
    public static String setPrecipitationSummary(Context context, TemperatureUnit tempUnit,
            float precipitation) {
        // Converts inches to millimetres at 25.4 mm per inch. For example, 0.16 inch gives 4.064,
        // which rounds to 4 mm.
        int converted = Math.round(precipitation * 25.4f);
        // The dash placeholder is returned whenever the amount rounds to 0 mm, even for imperial
        // output. For example, 0.01 inch gives 0.254, which rounds to 0, so the result is " | - ".
        if (precipitation == 0 || converted == 0) {
            return " | - ";
        }
        // Compares enum names, so only METRIC gives millimetres and every other unit gives inches.
        boolean metric = TemperatureUnit.METRIC.name().equals(tempUnit.name());
        String metricString =  context.getString(R.string.rain_amount_metric);
        String imperialString =  context.getString(R.string.rain_amount_imperial);
        StringBuilder builder = new StringBuilder();
        NumberFormat nf =
                NumberFormat.getInstance(context.getResources().getConfiguration().locale);
        // This happens only when system is in RTL, hence RTL languages.
        if (isRtlLayoutDirection(context)) {
            // The unit label comes before the number here, mirroring the left-to-right order
            // below.
            if (metric) {
                builder.append(metricString);
                builder.append(" ");
                builder.append(nf.format(converted));
            } else {
                builder.append(imperialString);
                builder.append(" ");
                // The imperial value is the raw float formatted in the configuration's locale,
                // with the number format's default of at most three fraction digits. For example,
                // 0.16 gives "0.16".
                builder.append(nf.format(precipitation));
            }
        } else {
            if (metric) {
                builder.append(nf.format(converted));
                builder.append(" ");
                builder.append(metricString);
            } else {
                builder.append(nf.format(precipitation));
                builder.append(" ");
                builder.append(imperialString);
            }
        }
        // Starts with " | " so the result can be appended directly after other summary text.
        return " | " + builder.toString();
    }

    /**
     * Returns a formatted Temperature string.
     *
     * @param context the application context, cannot be null
     * @param temperature the integer value of the temperature
     * @param isHourly a boolean value that determines the no value symbol,
     *                 true for hourly forecasts, false for daily forecasts
     * @return string containing the formatted temperature, for example "15°"
     */
    public static String getTemperatureText(Context context, int temperature, boolean isHourly) {
        // Integer.MIN_VALUE marks a missing temperature. Hourly rows then get the full symbol (for
        // example "n/a") and daily rows get the short one (for example "-").
        return (temperature != Integer.MIN_VALUE)
                ? Utils.formatDegrees(context, temperature) :
                    (isHourly ? Utils.getNoValueSymbol(context) :
                        Utils.getShortNoValueSymbol(context));
    }

    /**
     * Returns the temperature unit text
     *
     * @param context the application context, cannot be null
     * @param unit the temperature unit
     * @return string containing the short temperature unit text, for example "C" or "F"
     */
    public static String getTemperatureUnitText(Context context, TemperatureUnit unit) {
        if (unit != null) {
            // Any unit other than METRIC is shown as Fahrenheit. A null unit gives an empty
            // string.
            return (unit == TemperatureUnit.METRIC) ?
                    context.getString(R.string.celsius) : context.getString(R.string.fahrenheit);
        } else {
            return "";
        }
    }

    /**
     * Determines whether it is winter.
     *
     * @param context the application context, cannot be null
     * @param temperatures the array of integers containing temperature values
     * @return true is the average of the input values is below the defined temperature threshold,
     *         false otherwise
     */
    public static boolean isWinter(Context context, int[] temperatures) {
        boolean showNow;
        // The unit is read from settings on every call, so a changed preference takes effect
        // immediately.
        WeatherApplicationSettings preferences = new WeatherApplicationSettings(context);
        TemperatureUnit tempUnit =
                preferences.getTemperatureUnit(context.getResources());
        int celsius6 = 6;
        int fahrenheit43 = 43;
        // The threshold is 6 for Celsius and 43 for Fahrenheit, which is roughly the same
        // temperature.
        int thresholdClouds = tempUnit.equals(TemperatureUnit.IMPERIAL) ? fahrenheit43 : celsius6;
        int sumTemp = 0;
        for (int temp : temperatures) {
            sumTemp += temp;
        }
        // The average uses integer division, truncating toward zero, and then subtracts 1. In
        // metric, {7, 6} gives 13/2 = 6, then 5, which is below 6, so the result is true. {8, 7}
        // gives 7, then 6, which is not below 6, so the result is false. An empty array returns
        // false, and the && short-circuit stops the division by zero.
        showNow = temperatures.length > 0 && (sumTemp / temperatures.length) - 1 < thresholdClouds;
        return showNow;
    }

    /**
     * Determines whether the current temperature is considered winter weather.
     *
     * @param context the application context, cannot be null
     * @param temperature the current temperature
     * @return true is the input temperature is below the defined temperature threshold,
     *         false otherwise
     */
    public static boolean isWinter(Context context, int temperature) {
        boolean showNow;
        WeatherApplicationSettings preferences = new WeatherApplicationSettings(context);
        TemperatureUnit tempUnit =
                preferences.getTemperatureUnit(context.getResources());
        int celsius6 = 6;
        int fahrenheit43 = 43;
        int thresholdClouds = tempUnit.equals(TemperatureUnit.IMPERIAL) ? fahrenheit43 : celsius6;
        // This is a strict comparison with no subtraction: in metric, 5 counts as winter and 6
        // does not.
        showNow = temperature < thresholdClouds;
        return showNow;
    }

    /**
     * Converts the wind speed value to the provided unit.
     *
     * @param windSpeedValue the float value of the wind speed in IMPERIAL or METRIC unit
     * @param tempUnit the temperature unit
     * @param windSpeedUnit the wind speed unit that determines the unit of the output
     * @return the value of the wind speed value converted to the provided windSpeedUnit
     */
    private static int convertWindSpeed(float windSpeedValue, TemperatureUnit tempUnit,
            WindSpeedUnit windSpeedUnit) {
        // The input unit follows the temperature unit: miles per hour for IMPERIAL, and otherwise
        // kilometres per hour, per the inline notes below. Imperial input requested in miles per
        // hour returns straight away and skips a lossy round trip.
        if (TemperatureUnit.IMPERIAL.equals(tempUnit)) {
            if (WindSpeedUnit.MILESPERHOUR.equals(windSpeedUnit)) {
                return Math.round(windSpeedValue);
            }
            // From this point on the value is always in kilometres per hour.
            windSpeedValue = windSpeedValue * 1.609340f; // from mph to km/h
        }
        switch (windSpeedUnit) {
            case METERSPERSECOND:
                windSpeedValue = windSpeedValue / 3.6f; // from km/h to m/s
            break;
            case MILESPERHOUR:
                windSpeedValue = windSpeedValue / 1.609340f; // from km/h to mph
            break;
            // After dividing, control falls into the empty KILOMETERSPERHOUR and default branch,
            // which only breaks. For example, 20 km/h becomes 10.8 knots, which rounds to 11.
            case KNOTS:
                windSpeedValue = windSpeedValue / 1.852f; // from km/h to knot
            case KILOMETERSPERHOUR:
            default:
                // nothing to do due to already computed above
                break;
        }
        // Math.round(float) returns an int and rounds halves up. For example, 10 mph requested in
        // metres per second gives 16.09 km/h, then 4.47 m/s, then 4.
        return Math.round(windSpeedValue);
    }

    /**
     * Tests whether the current configuration uses a right-to-left layout direction.
     *
     * @param context the application context, cannot be null
     * @return true in case the layout direction is right-to-left, false otherwise
     */
    public static boolean isRtlLayoutDirection(Context context) {
        // Reads the direction from the resource configuration, so the result does not depend on
        // any particular view's layout direction.
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Splits the provided SpannableStringBuilder into numberOfParts parts,
     * in respect to spans and breaking notations.
     *
     * @param builder the SpannableStringBuilder object
     * @param numberOfParts the number of the parts that the method returns
     * @return the resulting number of parts as a list of SpannableStringBuilder
     */
    public static List<CharSequence> split(SpannableStringBuilder builder,
            int numberOfParts) {
        int startIndex = 0;
        int endIndex = 0;
        // This is the target length of each chunk. For example, 100 chars in 3 parts gives 33. A
        // numberOfParts of 0 throws ArithmeticException.
        int averageLength = builder.length() / numberOfParts;
        boolean done = false;
        List<CharSequence> splitlist = new ArrayList<>(numberOfParts);

        // Collects every span of any type so that no chunk boundary cuts through one.
        Object[] spans = builder.getSpans(0, builder.length(), Object.class);

        while (!done) {
            endIndex = startIndex + averageLength;

            // The last chunk takes whatever is left. Because earlier chunks are stretched to span
            // ends and break characters, the list can hold fewer or more entries than
            // numberOfParts.
            if (endIndex >= builder.length()) {
                endIndex = builder.length();
                done = true;
            } else {
                boolean noBreakNotationFound = true;
                while (noBreakNotationFound) {

                    // Make sure that the sub string doesn't cut off a span
                    for (Object o : spans) {
                        // A span that starts before the cut and ends at or after it moves the cut
                        // to the span's end. Only the first such span is handled in each pass; the
                        // outer loop repeats whenever the cut moves again, so the check runs again
                        // against the new position.
                        if (builder.getSpanStart(o) < endIndex
                                && builder.getSpanEnd(o) >= endIndex) {
                            endIndex = builder.getSpanEnd(o);
                            break;
                        }
                    }

                    // Make sure that there is no notation break
                    char endChar = builder.charAt(endIndex - 1);
                    noBreakNotationFound = false;
                    // Moves the cut forward one char at a time until it reaches a newline,
                    // carriage return, '.' or ';'. If the cut moved, the outer loop runs again so
                    // that spans are checked once more.
                    while (endIndex < builder.length() && endChar != '\n' && endChar != '\r'
                            && endChar != '.' && endChar != ';') {
                        noBreakNotationFound = true;
                        endIndex++;
                        endChar = builder.charAt(endIndex - 1);

                    }
                }
            }
            // subSequence on a SpannableStringBuilder keeps the spans within the range, and the
            // new builder holds them independently of the source.
            SpannableStringBuilder subSpan = new SpannableStringBuilder(
                    builder.subSequence(startIndex, endIndex));
            splitlist.add(subSpan);

            // The next chunk starts exactly where this one ended, so the chunks cover the text
            // without gaps or overlap.
            startIndex = endIndex;
        }
        return splitlist;
    }

    /**
     * Convert the passed drawable to a bitmap object if possible
     *
     * @param drawable The drawable to convert
     * @return the converted drawable or the bitmap downcasted from the drawable
     */
    public static Bitmap getBitmap(Drawable drawable) {
        // Before Nougat, the returned bitmap is the drawable's own backing bitmap, so changing it
        // also changes what the drawable draws.
        if (drawable instanceof BitmapDrawable && !CompatUtils.hasNougatOrHigher()) {
            // Pre-Nougat: reuse the bitmap backing the drawable
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Extract a bitmap out of the drawable
            final Bitmap bitmap;
            // The drawable needs a positive intrinsic width and height. Drawables without an
            // intrinsic size report -1, and createBitmap rejects sizes of zero or less with
            // IllegalArgumentException.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // Setting the bounds changes the drawable itself; it keeps these bounds after the
            // method returns.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Gets a bitmap and returns it mirrored.
     * @param source The bitmap to mirror
     * @return Returns a new bitmap mirrored, the source bitmap is left untouched
     */
    public static Bitmap mirrorBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image around the vertical axis. createBitmap applies the
        // matrix and shifts the result back into view, so the output has the same width and height
        // as the source.
        matrix.preScale(-1.0f, 1.0f);

        Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(result, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    /**
     * Set the navigation bar to a light color with dark icons
     * This will not have any effect for pre-API 26
     */
    @TargetApi(26)
    public static void setLightNavigationBar(Context context, Window window) {
        // Changes the navigation bar icon color
        if (CompatUtils.hasOreoOrHigher()) {
            // ORs the new flag into the current flags so that other system UI flags already set on
            // the decor view are kept. The light navigation bar flag exists only from API 26,
            // hence the version check and @TargetApi.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            | window.getDecorView().getSystemUiVisibility());
            window.setNavigationBarColor(
                    ContextCompat.getColor(context, R.color.light_theme_ui_bars_color));
        }
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the Temperatures set in WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the set temperature
     */
    public static String getCurrentTemperatureColumnName(Context context) {
        // Reads the unit preference on every call. Any unit other than IMPERIAL selects the metric
        // column.
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ? "Condition_Temperature_Imperial_Value"
                : "Condition_Temperature_Metric_Value";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the maximum Temperatures set in WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the maximum temperature for forecast
     */
    public static String getForecastMaxTemperatureColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ? "Forecast_Temperature_Maximum_Value_Imperial"
                : "Forecast_Temperature_Maximum_Value";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the minimum Temperatures set in WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the minimum temperature for forecast
     */
    public static String getForecastMinTemperatureColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ? "Forecast_Temperature_Minimum_Value_Imperial"
                : "Forecast_Temperature_Minimum_Value";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the mobile link Temperatures set in WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the daily mobile link
     */
    public static String getForecastDayMobileLinkColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ? "Forecast_MobileLink_Imperial"
                : "Forecast_MobileLink";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the extended mobile link Temperatures set in
     * WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the extended mobile link
     */
    public static String getExtendedForecastColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        // Unlike the sibling methods, metric is the matched case here. Any unit whose name differs
        // from METRIC's string selects the imperial column.
        return preferences.getTemperatureUnit(context.getResources()).name()
                .equals(TemperatureUnit.METRIC.toString()) ? "Extended_forecast_mobile_link_Metric"
                : "Extended_forecast_mobile_link_Imperial";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the real feel temperatures set in
     * WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the real feel temp
     */
    public static String getRealFeelColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ? "Condition_RealFeelTemperature_Imperial_Value"
                : "Condition_RealFeelTemperature_Metric_Value";
    }

    /**
     * Retrieves the name of the Column fetched from WeatherProvider
     * that is associated with the average temperatures set in
     * WeatherApplicationSettings
     *
     * @param context the application context, cannot be null
     * @return The column name of the average temperature
     */
    public static String getAggregatesAverageTemperatureColumnName(Context context) {
        WeatherApplicationSettings preferences =
                new WeatherApplicationSettings(context);
        return preferences.getTemperatureUnit(context.getResources()).equals(
                TemperatureUnit.IMPERIAL) ?
                "Aggregate_Average_Temperature_Imperial"
                : "Aggregate_Average_Temperature_Metric";
    }

    /**
     * This method appends the partner GET param, taken from the partner_code resource,
     * to the link supplied
     *
     * @param resources the application context resources
     * @param link the url link
     * @return The link with appended partner GET param
     */
    public static String appendPartnerCodeToUrl(Resources resources, String link) {
        String resultUrl;
        String partnerCode = resources.getString(R.string.partner_code);
        // Any '?' anywhere in the link counts as an existing query. A link without one gets
        // "?partner=" plus the code, and one with a query gets "&partner=" plus the code.
        if (link.contains("?")) {
            resultUrl = link.concat("&partner=" + partnerCode);
        } else {
            resultUrl = link.concat("?partner=" + partnerCode);
        }
        return resultUrl;
    }

    /**
     * This method performs safe addition of two integers and returns
     * result if it's possible or raise an ArithmeticException otherwise.
     * In case if b is negative number the condition where
     * result less than a and is out of integer range is checked.
     * In all other cases condition when a + b are greater
     * than Integer.MAX_VALUE is checked.
     *
     * @param a the first integer
     * @param b the second integer
     * @return The sum of a and b
     * @throws ArithmeticException if the addition outcome is greater than Integer.MAX_VALUE
     *                             or less than Integer.MIN_VALUE
     */
    public static int safeAdd(int a, int b) {
        // Neither subtraction can overflow: when b > 0, MAX_VALUE - b stays in range, and when b ≤
        // 0, MIN_VALUE - b stays in range. For example, a = MAX_VALUE - 1 and b = 2 gives a >
        // MAX_VALUE - 2, so it throws. a = MIN_VALUE + 3 and b = -5 gives a < MIN_VALUE + 5, so it
        // also throws.
        if (b > 0 ? a > Integer.MAX_VALUE - b : a < Integer.MIN_VALUE - b) {
            throw new ArithmeticException("Integer overflow");
        }
        return a + b;
    }

    /**
     * Remove the alert notification if the severe alert setting is disabled
     * for the given location.
     *
     * @param context the application context, cannot be null
     * @param locationKey the ID of the location for which the alert is disabled,
     *                    cannot be null nor empty
     */
    public static void removeAlertNotification(Context context, String locationKey) {
        SharedPreferences settingsPreference = ClientSettings.getSettingsSharedPreference(context,
                locationKey);
        // A missing setting reads as false, so a location with no stored choice also has its
        // notification cancelled.
        boolean isSevereAlertEnabled = settingsPreference.getBoolean("severeAlert", false);
        if (!isSevereAlertEnabled) {
            NotificationHelper notificationHelper = NotificationHelper.getInstance();
            // The notification is identified by the tag locationKey and the id
            // locationKey.hashCode(), the same pair removeNotificationIfNeeded cancels.
            notificationHelper.cancel(locationKey, locationKey.hashCode());
        }
    }

    /**
     * Insert the weather information of the given {@code cityId} to database.
     *
     * @param context Used to access the ContentResolver
     * @param cityId The city ID of the location to sync.
     */
    public static void insertCityToDatabase(final Context context, final String cityId) {
        // With no name, only City_Key is stored, unless the key is the default city, which gets
        // its name from resources.
        insertCityToDatabase(context, cityId, null);
    }

    /**
     * Insert the weather information of the given {@code cityId} to database and
     * also inserts it into the places shared preferences.
     *
     * @param context Used to access the ContentResolver
     * @param cityId The city ID of the location to sync or null to sync the current
     *               location.
     */
    public static void insertCityToDatabase(final Context context, final String cityId,
            final String cityName) {
        // Reduces a composite key to its numeric part. Numeric and empty keys pass through
        // unchanged.
        String actualCityId = getActualCityKey(cityId);

        // "0" is the key findPositionOfId treats as the current location. No database row is
        // written for it, but the key is still stored in preferences below.
        if (!actualCityId.equals("0")) {
            ContentValues values = new ContentValues();
            values.put("City_Key", actualCityId);
            String finalCityName;
            // The default city always gets its name from resources, whatever cityName says.
            if (actualCityId.equals(context.getString(R.string.default_cityid))) {
                finalCityName = context.getString(R.string.default_cityname);
            } else {
                finalCityName = cityName;
            }
            if (finalCityName != null) {
                values.put("City_LocalizedName", finalCityName);
            }
            WeatherProviderUtils.insertCityData(context, values);
        }
        // This runs even when no row was inserted, so the preference list also gains "0".
        SharedPreferenceUtils.insertLocationKeyToPrefs(context, actualCityId);
    }

    /**
     * Find the current position of the given {@code id}
     * in the given {@code locationCursor}.
     *
     * @param id The location id to find
     * @param locationCursor The location data
     * @return the position of the location in the current view
     */
    public static int findPositionOfId(String id, Cursor locationCursor) {
        // -1 means not found. It is also the result for a null or empty cursor.
        int currentIndex = -1;

        if (locationCursor != null && locationCursor.moveToFirst()) {
            // For "0", only the first row is checked: it must carry City_IsCurrentLocation == 1 to
            // return position 0.
            if (id.equals("0")) {
                if (locationCursor.getInt(locationCursor.getColumnIndex(
                        "City_IsCurrentLocation")) == 1) {
                    currentIndex = 0;
                }
            } else {
                int index;
                String locationId;

                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if City_Key is not in
                    // the projection.
                    index = locationCursor.getColumnIndexOrThrow("City_Key");
                    locationId = locationCursor.getString(index);

                    if (locationId.equals(id)) {
                        currentIndex = locationCursor.getPosition();
                    }
                } while (locationCursor.moveToNext() && currentIndex == -1);
            }
        }
        return currentIndex;
    }

    /**
     * Rounds the passed double value to nearest Long and returns that as Long object
     *
     * @param value the value to round
     * @return the Long rounded value
     */
    public static long turnToLong(double value) {
        // Math.round(double) returns the closest long, with halves rounded up. NaN gives 0, and
        // infinities clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        return Math.round(value);
    }

    /**
     * Rounds the passed double value to nearest integer and returns that as integer object
     *
     * @param value the value to round
     * @return the int rounded value
     */
    public static int turnToInt(double value) {
        // intValue keeps only the low 32 bits, so values outside the int range wrap. For example,
        // 2147483648.0 becomes -2147483648.
        return Long.valueOf(turnToLong(value)).intValue();
    }

    /**
     * This method checks if the passed string represents a number
     *
     * @param number the input string to check
     * @return true if the string represents an integer number, otherwise returns false
     */
    public static boolean isStringANumber(String number) {
        // Accepts ASCII digits only. "-5", "1.5" and " 7" all give false. Null and empty also give
        // false, because the emptiness check runs before the pattern, which would otherwise match
        // an empty string.
        return !TextUtils.isEmpty(number) ? number.matches("^[0-9]*$") : false;
    }

    /**
     * This method extracts the actual city key from the full city key if needed
     *
     * @param cityKey the full city key
     * @return the actual city key
     */
    public static String getActualCityKey(String cityKey) {
        String actualCityId = cityKey;

        // CityId is empty or it is a number already,
        // so just return it as it is
        if(TextUtils.isEmpty(cityKey) || isStringANumber(cityKey)) {
            return actualCityId;
        }

        // The actual city key is the part between the first '-' and the first '_'
        actualCityId = cityKey.substring(cityKey.indexOf("-") + 1, cityKey.indexOf("_"));

        return actualCityId;
    }

    /**
     * Builds one "column='id' DESC" clause per place, from positions 1 to numberOfPlaces, with a
     * matching '?' marker for each. For 3 places, selection becomes "col='a' DESC, col='b' DESC,
     * col='c' DESC" and placeHolders becomes "?, ?, ?)". Only the final call gets the terminating
     * form.
     */
    public static void fillBuilders(StringBuilder selection, StringBuilder placeHolders,
            int numberOfPlaces, boolean usingOverflowAvoidanceMethod, String[] currentLocation,
            String column, Context context) {
        for (int i = 1; i < numberOfPlaces; i++) {
            addToBuilders(selection, placeHolders, i, usingOverflowAvoidanceMethod, false,
                    currentLocation, column, context);
        }
        addToBuilders(selection, placeHolders, numberOfPlaces, usingOverflowAvoidanceMethod, true,
                currentLocation, column, context);
    }

    private static void addToBuilders(StringBuilder selection, StringBuilder placeHolders,
            int i, boolean usingOverflowAvoidanceMethod, boolean islast, String[] currentLocation,
            String column, Context context) {
        selection.append(column);
        selection.append("=");
        // The flag chooses the array layout: true stores the id at currentLocation[i], so the
        // array needs numberOfPlaces + 1 slots, and false stores it at i - 1, so numberOfPlaces
        // slots are enough.
        if (usingOverflowAvoidanceMethod) {
            // Position i is passed as is to the preference lookup in both branches; only the array
            // slot differs.
            currentLocation[i] = SharedPreferenceUtils.getLocationIdAtPosition(context, i);
            selection.append("'");
            selection.append(currentLocation[i]);
            selection.append("'");
        } else {
            currentLocation[i - 1] = SharedPreferenceUtils.getLocationIdAtPosition(context, i);
            selection.append("'");
            selection.append(currentLocation[i - 1]);
            selection.append("'");
        }
        // The last clause drops the trailing ", " separator and closes the placeholder list with
        // ")".
        if(islast){
            placeHolders.append("?)");
            selection.append(" DESC");
        } else {
            placeHolders.append("?, ");
            selection.append(" DESC, ");
        }
    }

    /*
     * Method to disable the alert notifications for a given locationKey,
     * and remove the associated notification
     */
    public static void clearLocationAlert(Context context, String locationKey) {
        // removeAlertNotification cancels only when the location's "severeAlert" preference reads
        // false at the time of the call.
        SharedPreferenceUtils.enableAlertNotifications(context, locationKey, false);
        Utils.removeAlertNotification(context, locationKey);
    }

    /**
     * Clears the saved alert summary and stores the given alert settings in the preferences.
     */
    public static void insertValuesToAlertPreferences(SharedPreferences settingsPreference,
            boolean previousPreference,
            boolean stayChecked, boolean firstLaunch) {
        // All changes go through a single editor, so they become visible together when apply()
        // runs. apply() updates memory at once and writes to disk in the background.
        SharedPreferences.Editor editor = settingsPreference.edit();
        editor.putString("AlertSummary", "");
        editor.putBoolean("severeAlert", previousPreference);
        editor.putBoolean("stay_checked", stayChecked);
        // first_launch is written only when the caller reports a first launch, and is then set to
        // false so the flag reads as used up.
        if (firstLaunch) {
            editor.putBoolean("first_launch", false);
        }
        editor.apply();
    }

    /** In case Persian or Arabic is selected, the city's anglicized name is useful in deciding
     * the correct cityKey
     * @return the localized name if not empty, otherwise the anglicized name */
    public static String angliciseLocationNameIfNeeded(Cursor cursor){
        // The cursor must already be on a row. Both columns must be in the projection, or
        // getColumnIndexOrThrow throws.
        String result = cursor.getString(cursor.getColumnIndexOrThrow("City_LocalizedName"));
        if(TextUtils.isEmpty(result)){
            result = cursor.getString(cursor.getColumnIndexOrThrow("City_EnglishName"));
        }
        return result;
    }

    public static String getHourlyFromDailyForecastUrl(String url) {
        // Replaces every occurrence of "daily" in the string, not only a path segment. Null or
        // empty input gives "".
        return !TextUtils.isEmpty(url) ? url.replace("daily", "hourly") : "";
    }

    /**
     * If no severe alerts are found in the database for this location, then the notification
     * of the current location is cleared.
     * @param context the application context, cannot be null
     * @param currentCityKey the unique city key for which alerts are queried
     */
    public static void removeNotificationIfNeeded(final Context context,
            final String currentCityKey) {
        // The alert query runs asynchronously, and the callback receives its cursor. This callback
        // owns that cursor and closes it.
        final WeatherAsyncQueryHandlerWrapper wrapper =
                new WeatherAsyncQueryHandlerWrapper(context.getContentResolver(),
                        new WeatherAsyncQueryHandlerWrapper.Callback() {

                    @Override
                    public void onAlertQueryComplete(Cursor cursor) {
                        // Cancels only when the query returned a cursor with zero alert rows. A
                        // null cursor leaves the notification alone.
                        if(cursor != null && cursor.getCount() == 0) {
                            // The cancelled notification belongs to the stored current location
                            // id, which can differ from the currentCityKey that was queried.
                            String locationkey = SharedPreferenceUtils.getCurrentLocationId(context);
                            NotificationHelper.getInstance().cancel(locationkey,
                                    locationkey.hashCode());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
        wrapper.queryAlerts(currentCityKey);
    }

    public static void removeCityFromDatabase(final Context context, final String cityId) {
        final WeatherAsyncQueryHandlerWrapper wrapper =
                new WeatherAsyncQueryHandlerWrapper(context.getContentResolver(),
                        new WeatherAsyncQueryHandlerWrapper.Callback() {

                            @Override
                            public void onDeleteComplete() {
                                // Completion is only logged. The caller gets no signal when the
                                // deletion finishes.
                                Log.d(TAG, "delete is complete: " + cityId);
                            }
                        });
        // The query is started here and the method returns immediately, without waiting for the
        // deletion.
        wrapper.deleteCityCompletely(cityId);
    }
}
