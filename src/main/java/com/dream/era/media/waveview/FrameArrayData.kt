/*
 * Links a file path to its frames; findFrameArray searches lists of these.
 */
package com.dream.era.media.waveview

data class FrameArrayData (val filePath: String, val frameArray: FrameArray)
