/*
 * Handles a click on a popup button: action 0 calls the popup callback's onConfirm, then sets
 * isConfirmed and dismisses; any other action only dismisses.
 */
package com.garlerix.screen.record.ui.view

import android.view.View

// action：0-确认；其他-取消
class PopupClickListener(
    private val popup: EditExportParamsPopup,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                popup.callback.onConfirm()
                popup.isConfirmed = true
                popup.dismiss()
            }
            else -> {
                popup.dismiss()
            }
        }
    }
}
