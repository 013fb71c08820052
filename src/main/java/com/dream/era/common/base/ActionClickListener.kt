/*
 * Routes each view click to one action chosen by an integer code, with the target object passed as
 * untyped data and cast to the type that code expects. The branches finish an activity, dismiss a
 * dialog, or open a follow-up dialog on the target. Because the cast happens only at click time, a
 * wrong code and data pair is not caught when the listener is built; it throws ClassCastException
 * on the first click. Codes other than 0 to 12 fall through to a branch that expects a
 * SingleChoiceDialog.
 */
package com.dream.era.common.base

import android.view.View
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.cn.ui.VIPGoldActivity
import com.garlerix.screen.record.ui.BaseCompareActivity2
import com.garlerix.screen.record.ui.CompareDenoiseActivity
import com.garlerix.screen.record.ui.CompareDenoiseActivity2
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity
import com.garlerix.screen.record.ui.CompareVoiceChangeActivity2
import com.garlerix.screen.record.ui.CompareVolumeActivity
import com.garlerix.screen.record.ui.CompareVolumeActivity2
import com.garlerix.screen.record.ui.DenoiseOptionCallback
import com.garlerix.screen.record.ui.dialog.AudioErrorActivityDialog2
import com.garlerix.screen.record.ui.dialog.BookmarkListDialog
import com.garlerix.screen.record.ui.dialog.ConfirmVipDialog
import com.garlerix.screen.record.ui.dialog.GuideFloatPermissionDialog
import com.garlerix.screen.record.ui.dialog.SingleChoiceDialog
import com.garlerix.screen.record.ui.dialog.VolumeGainDialog2

/**
 * Both arguments are stored unchecked, so callers must pair each code with an object of the
 * matching type.
 */
class ActionClickListener(_action:Int,_data:Any) : View.OnClickListener {

    private val action = _action;
    private val data = _data;
    override fun onClick(v: View?) {
        // Codes 1, 2, 9 and 12 all finish the target, and code 10 dismisses it; they differ only
        // in the type each one casts to.
        when (action) {
            0 -> {
                (data as ProgressDialog).let {
                    val callback = it.callback
                    // When a callback is set, only onCancel runs and this branch does not dismiss
                    // the dialog. Closing it is then up to the callback.
                    if (callback != null) {
                        callback.onCancel()
                    } else {
                        it.dismiss()
                    }
                }
            }
            1 -> {
                (data as VIPGoldActivity).let {
                    it.finish()
                }
            }
            2 -> {
                (data as BaseCompareActivity2).let {
                    it.finish()
                }
            }
            3 -> {
                (data as CompareDenoiseActivity).let {
                    // 降噪选择
                    SingleChoiceDialog(
                            it,
                            CompareDenoiseActivity.denoiseDialogData,
                            CompareDenoiseActivity.DenoiseOptionCallback(it)
                    ).show()
                }
            }

            // Same as 3, but for CompareDenoiseActivity2 with its denoiseOption data.
            4 -> {
                (data as CompareDenoiseActivity2).let {
                    SingleChoiceDialog(it, CompareDenoiseActivity2.denoiseOption, DenoiseOptionCallback(it)).show()
                }
            }

            5 -> {
                (data as CompareVoiceChangeActivity).let {
                    it.showChangeDialog()
                }
            }

            6 -> {
                (data as CompareVoiceChangeActivity2).let {
                    it.showChangeDialog()
                }
            }

            // Playback pauses first, then the gain dialog opens on the current volumeGain.
            7 -> {
                (data as CompareVolumeActivity).let {
                    it.pausePlayback()
                    VolumeGainDialog2(it, it.volumeGain, CompareVolumeActivity.VolumeGainChangeCallback(it)).show()
                }
            }

            // Mirrors 7: showChangeDialog pauses and opens the gain dialog with the Activity2 callback.
            8 -> {
                (data as CompareVolumeActivity2).let {
                    it.showChangeDialog()
                }
            }

            9 -> {
                (data as AudioErrorActivityDialog2).let {
                    it.finish()
                }
            }

            10 -> {
                (data as BookmarkListDialog).let {
                    it.dismiss()
                }
            }

            // Opening the VIP page through GlobalSDK does nothing when no global SDK API is
            // registered. The callback and the dismiss still run in that case.
            11 -> {
                (data as ConfirmVipDialog).let {
                    GlobalSDK.openVipPage(it.context, "ConfirmVipDialog")
                    it.callback?.onCallback()
                    it.dismiss()
                }
            }

            12 -> {
                (data as GuideFloatPermissionDialog).let {
                    it.finish()
                }
            }

            else -> {
                (data as SingleChoiceDialog<*>).let {
                    // This is the fallback for every unlisted code, such as 13 or -1, so the data
                    // must be a SingleChoiceDialog there.
                    it.dismiss()
                }
            }
        }

    }
}
