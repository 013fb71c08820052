package com.garlerix.screen.record.recorder.model;

import com.garlerix.screen.record.XBRecroder;

/**
 * What the app hands to ScrRecorderManager.init: the recorder's dependencies and its default
 * settings.
 */
public class ScrRecorderConfig {
    public XBRecroder.ScrRecorderDepend depend;
    public Object settings;
}
