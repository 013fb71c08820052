/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package com.dream.era.media.recorder

interface IAudioRecorder
