package com.umeng.commonsdk.debug;

/**
 * Stand-in for the Umeng debug-log helper (com.umeng.umsdk:common, not served).
 */
public class UMLogUtils {

    /**
     * The url as it goes into a log line; there is no Umeng log console to link to, so it is
     * returned as given.
     */
    public static String makeUrl(String url) {
        return url;
    }
}
