/*
 * Contract for a recorder that exposes only stop and release operations.
 */
package com.dream.era.media.recorder

interface IEncodeRecorder {
    fun stop()
    fun release()
}
