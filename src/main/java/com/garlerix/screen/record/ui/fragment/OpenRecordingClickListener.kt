/*
 * Debounced click that starts RecordingActivity through its createIntent factory, without the
 * permission checks or event logging done by RecordClickListener.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View

import com.dream.era.common.listener.DebouncingOnClickListener
import com.garlerix.screen.record.ui.RecordingActivity

class OpenRecordingClickListener(private val fragment: MyVideoFragment) : DebouncingOnClickListener() {
    override fun doClick(v: View?) {
        fragment.activity.startActivity(RecordingActivity.createIntent(fragment.activity))
    }
}
