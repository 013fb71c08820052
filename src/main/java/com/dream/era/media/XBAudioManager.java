/*
 * Public class whose only member is an empty nested static Singleton class.
 */
package com.dream.era.media;

public class XBAudioManager {
    public static class Singleton {
    }
}
