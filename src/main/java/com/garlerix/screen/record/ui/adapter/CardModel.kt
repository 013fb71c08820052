/*
 * Holds a card's name, optional tips, drawable id and recording configuration.
 */
package com.garlerix.screen.record.ui.adapter

import com.dream.era.media.recorder.AudioRecordConfig

data class CardModel(val name: String, val tips: String?, val drawableId: Int, val recordConfig: AudioRecordConfig)
