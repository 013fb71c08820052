/*
 * Pushes a playback maximum and position into SelectVideoHandleActivity's progress bar and
 * start-time label, showing "00:00" when the formatted time comes back empty.
 */
package com.garlerix.screen.record.ui

import android.text.TextUtils
import com.dream.era.common.utils.DateUtils

class ProgressUpdateRunnable(private val activity: SelectVideoHandleActivity, private val max: Int, private val progress: Int): Runnable {

    override fun run() {
        activity.progressBar?.max = max
        activity.progressBar?.progress = progress
        var time = DateUtils.formatDuration(progress.toLong())
        if (TextUtils.isEmpty(time)) {
            time = "00:00"
        }
        activity.startTimeView?.text = time
    }
}
