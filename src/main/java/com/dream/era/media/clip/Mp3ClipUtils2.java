/*
 * Empty public class in the clip package with no declared members.
 */
package com.dream.era.media.clip;

public class Mp3ClipUtils2 {
}
