package com.garlerix.screen.record.settings;

/**
 * Settings items that can show a red dot. Each name is also the key of its count in the cloud
 * red_dot_config and of the count the user has seen in the preferences.
 */
public enum ConfigEnum {
    CFG_AUTO_STOP, CFG_AUDIO_TYPE, CFG_FLOAT_PERMISSION, CFG_FINGER
}
