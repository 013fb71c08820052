/*
 * An empty marker class; XBApplication calls initSdk when one is posted on the EventBus.
 */
package com.garlerix.screen.record.event;

public class PrivacyEvent {

}
