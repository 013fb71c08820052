/*
 * Dispatches the buttons of the save-options dialog by type. Types 1 and 3 call trySave with true
 * and false respectively, 2 asks for confirmation before generating a video, 0 opens Wi-Fi
 * sharing, and any other type cancels. The three save paths do nothing unless
 * checkStoragePermission returns true.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Intent
import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.ui.WiFiShareActivity
import com.garlerix.sound.record.R

class SaveOptionClickListener(
    val dialog: SaveOptionDialog,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            //保存音频
            3 -> {
                if (dialog.checkStoragePermission()) {
                    dialog.trySave(false)
                }
            }
            0 -> {
                val intent = Intent(dialog.context, WiFiShareActivity::class.java)
                intent.putExtra("key_default_status", "key_status_open")
                dialog.activity.startActivity(intent)
            }
            1 -> {
                if (dialog.checkStoragePermission()) {
                   dialog.trySave(true)
                }
            }
            2 -> {// 保存为视频
                if (dialog.checkStoragePermission()) {
                    val title = UIUtils.getString(R.string.audio_inner_dialog_title2)
                    val content = UIUtils.getString(R.string.generate_video_tips)
                    // Nothing is generated on this click; the work is left to ExecuteCallback,
                    // which the confirm dialog receives.
                    val confirmCallback = SaveOptionDialog.ExecuteCallback(dialog)
                    ConfirmDialog(dialog.context, title, content, confirmCallback).show()
                }
            }
            //取消操作
            else -> {
                val activity = dialog.ownerActivity
                // Dismiss is skipped when the owner activity is missing, finishing or destroyed,
                // but onSaveCancel below still runs in every case.
                if (null != activity && !activity.isFinishing && !activity.isDestroyed) {
                    dialog.dismiss()
                }
                val callback = dialog.callback
                if (null != callback) {
                    callback.onSaveCancel()
                }
            }
        }
    }
}
