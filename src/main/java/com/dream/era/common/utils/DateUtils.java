package com.dream.era.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Durations, dates and date-based names.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on. Negative counts as 0.
     */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatDuration(int ms) {
        return formatDuration((long) ms);
    }

    /**
     * Like formatDuration with tenths of a second: "mm:ss.S", or "HH:mm:ss.S" from one hour on.
     */
    public static String formatTimeMs(long ms) {
        long safe = Math.max(ms, 0);
        return formatDuration(safe) + "." + (safe % 1000 / 100);
    }

    public static String formatDate(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * prefix followed by the current time as "yyyyMMdd_HHmmss", for file names.
     */
    public static String getDateString(String prefix) {
        return prefix + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
    }

    /**
     * Media metadata date ("yyyyMMdd'T'HHmmss.SSS'Z'", UTC) in ms; 0 when missing or unreadable.
     */
    public static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
