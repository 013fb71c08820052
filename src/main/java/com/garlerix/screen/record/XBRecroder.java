package com.garlerix.screen.record;

/**
 * The app's screen recorder module.
 */
public class XBRecroder {

    /**
     * What the recorder needs from the app, set on ScrRecorderConfig.depend.
     */
    public static class ScrRecorderDepend {
    }
}
