package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

/**
 * 描述：倒放处理中进度框的回调
 *
 * */
class ReverseProgressCallback(val dialog: ReverseConfirmDialog, val type: Int) : IProgressCallback {
    /**
     * Both types show the same toast; the close button leaves the progress dialog open.
     */
    override fun onCancel() {
        when (type) {
            0 -> {
                dialog.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
            else -> {
                dialog.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
        }
    }
}
