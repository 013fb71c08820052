/*
 * Waveform load callback; errors come as 101 when decoding fails, 102 when no amplitudes return.
 */
package com.dream.era.media.waveview

interface ILoadFrameListener {
    fun onLoadSuccess (filePath: String, frameArray: FrameArray)
    fun onLoadError (code: Int, msg: String)
}
