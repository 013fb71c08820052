package com.garlerix.sound.record.event;

/**
 * Carries no data. XBApplication waits for it to run initSdk.
 */
public class PrivacyEvent {

}
