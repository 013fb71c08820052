package com.garlerix.screen.record.utils;

import com.dream.era.common.utils.Logger;

import java.util.Map;

/**
 * App analytics events. No analytics SDK for them is bundled in this build, so an event only goes
 * to the debug log.
 */
public class AppLogUtils {

    public static void onEvent(String eventId, Map params) {
        Logger.d("AppLogUtils", "onEvent() " + eventId + ": " + params);
    }
}
