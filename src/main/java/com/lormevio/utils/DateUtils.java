package com.lormevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /**
     * to minus from, both parsed with pattern, in milliseconds: ("yyyy-MM-dd", "2024-01-01",
     * "2024-01-02") gives 86400000. 0 when either text does not match the pattern. Read as UTC, so
     * a summer-time change between them does not shorten or lengthen a day.
     */
    public static long getDiffMillis(String pattern, String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
