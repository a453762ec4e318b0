package com.sysavio.convert_rewards.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatter utility class to format date and time.
 */
public class TimeFormatter {

    /**
     * This is read once when the class loads. The formatter below uses the zone current at each
     * call, and that is the zone the output is shown in.
     */
    private static TimeZone defaultZone = TimeZone.getDefault();

    public static String getCurrentTimestamp(){
        // Get a Calendar instance using the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns the timestamp in the format provided.
     *
     * @param epoch  epoch time in seconds.
     * @param format format
     * @return timestamp in the format provided.
     */
    public static String formatTimestamp(long epoch, String format) {
        Calendar calendarTime = Calendar.getInstance(Locale.ENGLISH);
        calendarTime.setTimeZone(defaultZone);
        // epoch is in seconds, for example 1,700,000,000 becomes 1,700,000,000,000 ms. The English
        // locale keeps month names and AM/PM text the same on every device, and crash report file
        // names are built from this output.
        calendarTime.setTimeInMillis(epoch * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(calendarTime.getTime());
    }

    /**
     * Formats the timestamp in the format hh:mm:ss a
     *
     * @param timeStamp time in seconds.
     * @return formatted time.
     */
    public static String formatTimeOfDay(final Long timeStamp) {
        final String format = "hh:mm:ss a";
        // A null timeStamp throws a NullPointerException when unboxed.
        return formatTimestamp(timeStamp, format);
    }

}
