package com.zenmebex.android.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them (ISO 8601 in UTC, e.g. "2020-03-02T15:05:00Z") and as the app
 * shows them.
 */
public class DateFormats {

    /**
     * A new instance each call, since a DateFormat is not safe to share between threads.
     */
    public static DateFormat getServerFormat() {
        // XXX accepts both "Z" and offsets such as "+02:00". Locale.US keeps the digits and
        // separators ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * 0 when the date can't be read.
     */
    public static long getDateInMillis(String date, DateFormat format) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getHoursAgo(long millis) {
        // Integer division truncates, so 90 minutes gives 1. A future time gives a negative count.
        return (System.currentTimeMillis() - millis) / DateUtils.HOUR_IN_MILLIS;
    }

    public static String parseAndFormat(DateFormat from, String date, String outPattern) throws ParseException {
        // The output uses the device's default time zone, because only from is set to UTC.
        return new SimpleDateFormat(outPattern, Locale.US).format(from.parse(date));
    }

    /**
     * E.g. "5 minutes ago".
     */
    public static String getTimeAgo(long millis) {
        // With minute resolution, spans are never shown in seconds.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
