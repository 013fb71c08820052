/*
 * Starts the recording activity using the intent built by RecordingActivity.createIntent for the
 * fragment's activity.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.garlerix.screen.record.ui.RecordingActivity

/**
 * 录制声音
 */
internal class RecordingLaunchClickListener(
    private val fragment: MyVideoFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        val activity = fragment.activity
        RecordingActivity.createIntent(activity).let { intent ->
            fragment.startActivity(intent)
        }
    }
}
