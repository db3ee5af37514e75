package com.velnenor.weatherservice.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocalTime {

    /** Marker value for an unset offset, treated as GMT. */
    private static final float INVALID_GEOPROPERTY = -2.1474836E09F;

    /**
     * Get the absolute number of days between date1 and date2.
     *
     * @param date1 epoch timestamp in millis of date 1
     * @param date2 epoch timestamp in millis of date 2
     * @param lon GMT offset in hours of the local time to use
     * @return number of days between the input dates,
     *         -1 if an input param is invalid
     */
    public static int getDayDiff(long date1, long date2, float lon) {
        // Negative timestamps are rejected before any calendar work. -1 is the error value, so
        // callers must not read it as a day count.
        if (date1 < 0 || date2 < 0) {
            return -1;
        }
        // Both calendars share the zone built from lon, so YEAR and DAY_OF_YEAR are read as local
        // dates at that offset.
        GregorianCalendar cal1 =
                new GregorianCalendar(TimeZone.getTimeZone(getTimeZone(lon)));
        GregorianCalendar cal2 =
                new GregorianCalendar(TimeZone.getTimeZone(getTimeZone(lon)));
        cal1.setTimeInMillis(date1);
        cal2.setTimeInMillis(date2);

        // Day of year only compares within the same year; otherwise count the local dates between
        if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
            // Calendar days at the fixed offset: 23:00 on Dec 31 and 01:00 on Jan 1 give 1.
            long offset = cal1.getTimeZone().getRawOffset();
            return (int)(Math.abs((date1 + offset) / TimeUnit.DAYS.toMillis(1)
                    - (date2 + offset) / TimeUnit.DAYS.toMillis(1)));
        }
        // Within one year this counts calendar days, not elapsed time: 23:00 and 01:00 on the next
        // local day give 1.
        return (int)(Math.abs(cal1.get(Calendar.DAY_OF_YEAR)
                - cal2.get(Calendar.DAY_OF_YEAR)));

    }

    /**
     * Get the absolute number of whole hours between date1 and date2.
     *
     * @param date1 epoch timestamp in millis of date 1
     * @param date2 epoch timestamp in millis of date 2
     * @return number of hours between the input dates,
     *         -1 if an input param is invalid
     */
    public static int getHourDiff(long date1, long date2) {
        if (date1 < 0 || date2 < 0) {
            return -1;
        }
        // Integer division truncates, so 90 minutes apart gives 1.
        return (int)(Math.abs(date1 - date2) / TimeUnit.HOURS.toMillis(1));
    }

    /**
    * Get the hour of day specified by a epoch timestamp.
    *
    * @param date epoch timestamp in millis
    * @param lon GMT offset in hours of the local time to use
    * @return local hour of day specified by the date input param,
    *         -1 if input param is invalid
    */
    public static int getHourOfDay(long date, float lon) {
        if (date < 0) {
            return -1;
        }
        GregorianCalendar cal =
                new GregorianCalendar(TimeZone.getTimeZone(getTimeZone(lon)));
        // The returned hour is 0-23 in the zone built from lon, not in the device zone.
        cal.setTimeInMillis(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gets the HOURS+MINUTES from a GMT offset.
     *
     * @param longitude GMT offset in hours
     * @return GMT in "GMT+HOURS:MINUTES" format. If a negative number, the format is "GMT-H:MM".
     */
    private static String getTimeZone(float longitude) {
        // The marker value is mapped to offset 0, producing "GMT+0:00".
        float negativeSafeLongitude =
                (longitude == INVALID_GEOPROPERTY ? 0 : longitude);

        // The offset is turned into whole minutes, truncated toward zero: 5.5 gives 330, so hours
        // 5 and minutes 30, producing "GMT+5:30"; -3.5 gives -210, so hours -3 and minutes 30,
        // producing "GMT-3:30".
        int hoursAndMinutes = (int)(negativeSafeLongitude * 60);
        int hours = hoursAndMinutes / 60;
        int minutes = Math.abs(hoursAndMinutes % 60);

        String ret = null;
        // The sign comes from the total minutes, not from hours. -0.5 gives hours 0 but still
        // produces "GMT-0:30".
        if (hoursAndMinutes < 0) {
            ret = minutes == 0 ? "GMT-" + Math.abs(hours) + ":00"
                    : "GMT-" + Math.abs(hours) + ":" + minutes;
        } else {
            ret = minutes == 0 ? "GMT+" + hours + ":00" : "GMT+" + hours + ":" + minutes;
        }
        return ret;
    }

    /**
    * Check if two timestamps belong to the same date
    *
    * @param date1 epoch timestamp in millis of date 1
    * @param date2 epoch timestamp in millis of date 2
    * @param lon GMT offset in hours of the local time to use
    * @return true if the two timestamps are the same date, otherwise false
    */
    public static boolean isSameDate(long date1, long date2, float lon) {
        // Negative input makes getDayDiff return -1, so this returns false.
        return getDayDiff(date1, date2, lon) == 0;
    }
}
