/*
 * Deprecated bottom menu of audio actions with no owning activity. onClick dispatches taps by view
 * id. Close dismisses at once, and unknown ids return without dismissing. Rename, detail, to-text,
 * save and adjust-params open further dialogs or activities. On rename success, an
 * UpdateVideoEvent is posted on the default EventBus.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.base.BottomDialogBase
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.praise.PraiseDialogManager
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.ui.AdjustParamsActivity
import com.garlerix.screen.record.ui.AudioFileToTextActivity
import com.garlerix.screen.record.ui.ConvertFormatActivity
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.screen.record.event.UpdateVideoEvent
import com.garlerix.sound.record.R
import org.greenrobot.eventbus.EventBus

@Deprecated("")
class MoreMenuDialog protected constructor() : BottomDialogBase(null), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.dialog_more_menu
    }

    override fun onClick(v: View) {
        val id = v.id
        // Returns straight away, so the shared dismiss at the bottom does not run a second time.
        if (id == R.id.iv_close) {
            dismiss()
            return
        } else if (id == R.id.ll_ffmpeg_cmd) {
            // actions that need an audio item fail, since this dialog carries none
            throw NullPointerException()
        } else if (id == R.id.ll_rename) {
            // Opens the rename dialog with a null item. Only onRenamed reacts, by posting an event
            // flagged onlyNotifyDataSetChanged for subscribers.
            RenameFileDialog(context, null, object : RenameFileDialog.IEditTextCallback {
                override fun onRenamed(newName: String, newPathName: String) {
                    val event = UpdateVideoEvent()
                    event.onlyNotifyDataSetChanged = true
                    EventBus.getDefault().post(event)
                }

                override fun onCancel() {}
            }).show()
            // Logged once show() returns, that is, when the rename dialog opens, not when a rename
            // completes.
            XBEventUtils.logButtonClick(-1, "edit_title", "MoreMenuDialog")
        } else if (id == R.id.ll_copy) {
            throw NullPointerException()
        } else if (id == R.id.ll_share) {
            throw NullPointerException()
        } else if (id == R.id.ll_delete) {
            throw NullPointerException()
        } else if (id == R.id.ll_detail) {
            // Puts the formatted audio info for a null item into a ConfirmDialog titled with the
            // detail string.
            val dlg = ConfirmDialog(
                context,
                UIUtils.getString(R.string.detail),
                VideoDataUtils.formatAudioInfo(null),
                null
            )
            dlg.show()
        } else if (id == R.id.ll_to_text) {
            // start() only builds the Intent, and the menu launches it from its own context.
            val intent = AudioFileToTextActivity.start(context, null)
            context.startActivity(intent)
        } else if (id == R.id.ll_cut_out) {
            throw NullPointerException()
        } else if (id == R.id.ll_divide) {
            throw NullPointerException()
        } else if (id == R.id.ll_merge) {
            throw NullPointerException()
        } else if (id == R.id.ll_convert) {
            ConvertFormatActivity.start(context, null)
            throw NullPointerException()
        } else if (id == R.id.ll_save) {
            // On cancel the save dialog only calls PraiseDialogManager.getInstance(), and success
            // does nothing further here.
            SaveOptionDialog(context, null, object : SaveOptionDialog.ICallback {
                override fun onSaveSuccess() {}
                override fun onSaveCancel() {
                    PraiseDialogManager.getInstance()
                }
            }).show()
        } else if (id == R.id.ll_denoise) {
            throw NullPointerException()
        } else if (id == R.id.ll_change_speed) {
            throw NullPointerException()
        } else if (id == R.id.ll_change_volume) {
            throw NullPointerException()
        } else if (id == R.id.ll_change_voice) {
            throw NullPointerException()
        } else if (id == R.id.ll_reverse) {
            // Playback is stopped before the reverse edit is logged.
            PlayerManager.stopPlay()
            XBEventUtils.logAudioEdit("reverse", "start")
            throw NullPointerException()
        } else if (id == R.id.ll_ringtone) {
            XBEventUtils.logAudioEdit("ringtone", "start")
            throw NullPointerException()
        } else if (id == R.id.ll_compress) {
            throw NullPointerException()
        } else if (id == R.id.ll_background_music) {
            throw NullPointerException()
        } else if (id == R.id.ll_audio_eq) {
            throw NullPointerException()
        } else if (id == R.id.ll_adjust_params) {
            // Same pattern as to-text: the activity helper builds the Intent, and the menu starts
            // it.
            val intent = AdjustParamsActivity.start(context, null)
            context.startActivity(intent)
        } else {
            // Unrecognised ids leave the menu open.
            return
        }
        // Reached after the rename, detail, to-text, save and adjust-params branches, so the menu
        // closes once their dialog or activity is opened.
        dismiss()
    }

    companion object {}
}
