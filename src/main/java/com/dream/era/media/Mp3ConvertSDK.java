/*
 * Empty public class in the media package, with no fields or methods.
 */
package com.dream.era.media;

public class Mp3ConvertSDK {
}
