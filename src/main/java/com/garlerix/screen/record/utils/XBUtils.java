/*
 * Holds one shared static string, xbValue, with no logic of its own.
 */
package com.garlerix.screen.record.utils;

public class XBUtils {
    public static String xbValue;
}
