/*
 * Event carrying a mutable list of chosen VideoInfo items, empty by default.
 */
package com.garlerix.screen.record.event

import com.garlerix.screen.record.recorder.model.VideoInfo

data class PickerFileEvent(
    var choiceList: ArrayList<VideoInfo> = arrayListOf<VideoInfo>()
)
