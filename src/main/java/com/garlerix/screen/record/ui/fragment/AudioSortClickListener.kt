/*
 * Opens the audio sort dialog on a debounced click and reloads the fragment's list only when the
 * dialog confirms; cancelling changes nothing.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.ui.dialog.AudioSortDialog

/**
 * 排序
 */
@Suppress("DEPRECATION")
internal class AudioSortClickListener constructor(
    private val fragment: MyVideoFragment
) : DebouncingOnClickListener() {

    override fun doClick(v: View) {
        AudioSortDialog(fragment.activity, object : ICallback {
            override fun onCancel() {

            }

            override fun onConfirm() {
                // The new sort choice is read from AudioSortHelper when the reload runs in
                // DoUpdateDataRunnable, which is why confirming only triggers a reload.
                fragment.tryUpdateData(true)
            }
        }).show()
    }
}
