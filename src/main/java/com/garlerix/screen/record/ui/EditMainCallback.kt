/*
 * Receives the result of an audio-edit screen and, on RESULT_OK, refreshes the current block in
 * EditMainActivity according to the returned edit type; it also acts as a progress callback that
 * answers cancel with a toast. The edit type and new file path arrive as intent extras, while the
 * static audioBlockList and currentIndex on EditMainActivity pick the block that is refreshed.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R

class EditMainCallback(
  val owner: EditMainActivity,
  val action: Int
) : IProgressCallback, ActivityResultCallback<ActivityResult> {

  override fun onActivityResult(result: ActivityResult) {
    val activity = owner
    Logger.d("EditMainActivity", "onActivityResult() 处理音频后回调")
    // Any other result code leaves the blocks and the play button unchanged.
    if (result.resultCode == Activity.RESULT_OK) {
      val data = result.data
      val editType = data?.getStringExtra("edit_audio_type")
      val newPathName = data?.getStringExtra("edit_audio_new_path_name")
      // A null or unlisted edit type matches no branch, so nothing happens.
      when (editType) {
        "type_clip" -> {
          val newAudioInfo: VideoInfo? = VideoDataUtils.getAudioInfo(newPathName)
          // A clip is applied only if the new file yields info with a positive duration; for
          // example, a 0 ms result is ignored and the old block stays.
          if (newAudioInfo != null && newAudioInfo.durationMs > 0) {
            Logger.d("EditMainActivity", "launcher() 裁剪回来，替换")
            val opAudioBean = activity.currentBlock
            // With no current block the handler logs and returns without replacing anything.
            if (opAudioBean != null) {
              opAudioBean.audioInfo = newAudioInfo
              opAudioBean.totalTime = newAudioInfo.durationMs
              activity.setCurrentBlock(opAudioBean, EditMainActivity.currentIndex)
            } else {
              Logger.d("EditMainActivity", "launcher() 裁剪回来，curAudioBlockBean为空，替换失败")
              return
            }
          }
        }
        "type_eq", "type_denoise",
        "type_change_speed", "type_change_volume",
        "type_change_voice" -> {
          // 先替换后播放
          val bean: AudioBlockAdapter.AudioBlockBean =
            EditMainActivity.audioBlockList[EditMainActivity.currentIndex]
          // In this branch the path extra is not read; the list entry at currentIndex is set as
          // current again and the play button is marked selected.
          activity.setCurrentBlock(bean, EditMainActivity.currentIndex)
          activity.playButton?.isSelected = true
        }
      }
    }
  }

  override fun onCancel() {
    when (action) {
      // Every action shows the same toast, and progressDialog must be non-null.
      0 -> owner.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      1 -> owner.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
      else -> owner.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
    }
  }
}
