package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.garlerix.screen.record.ui.view.EditExportParamsPopup

/**
 * Export params popup of EditMainActivity: Save merges with the chosen params; either way the
 * mask shown with the popup is hidden.
 */
class ExportParamsCallback(val owner: EditMainActivity) : EditExportParamsPopup.IExportCallback {

    override fun onFormatSelected(format: AudioFormat) {
        Logger.d("EditMainActivity", "onFormatSelected() format = $format")
    }

    override fun onConfirm() {
        owner.formatMaskView?.visibility = View.GONE
        owner.saveAndMerge()
    }

    override fun onCancel() {
        owner.formatMaskView?.visibility = View.GONE
    }
}
