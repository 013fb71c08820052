/*
 * Declares an empty class with no members, so any use of it can rely only on its type.
 */
package com.garlerix.sound.record.event;

public class VEvent {
}
