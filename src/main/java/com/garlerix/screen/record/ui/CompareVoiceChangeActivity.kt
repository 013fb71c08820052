/*
 * Applies a voice change to the source audio so the user can compare it with the original. Once
 * data is initialised, the confirm dialog opens. On confirm, the chosen voice is stored and shown,
 * and then an existing output file is reused or changeVoiceV2 is run behind a progress dialog. The
 * SDK result is posted through mainHandler along with that progress dialog, and on success also
 * with the output path.
 */
package com.garlerix.screen.record.ui

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.room.TaskDispatchRunnable
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.screen.record.ui.dialog.ChangeVoiceConfirmDialog
import com.garlerix.screen.record.ui.dialog.ChangeVoiceTypeDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

/**
 * 变声对比
 */
class CompareVoiceChangeActivity : BaseCompareActivity() {

	companion object {
		const val DEFAULT_INDEX = 0
	}

	var voiceChangeLayout: RelativeLayout? = null
	var voiceChangeText: TextView? = null

	/**
	 * Starts at the first entry of ChangeVoiceTypeDialog.voiceTypes and is passed to the confirm
	 * dialog as its initial choice.
	 */
	var selectedVoice: ChangeVoiceTypeDialog.VoiceChangeBean = ChangeVoiceTypeDialog.voiceTypes[DEFAULT_INDEX]

	override fun getLayoutId(): Int {
		return R.layout.activity_compare_voice_change
	}

	override fun initData() {
		super.initData()
		showChangeDialog()
	}

	override fun initView() {
		super.initView()
		voiceChangeLayout = findViewById(R.id.rl_voice_change)
		voiceChangeText = findViewById(R.id.tv_voice_change)
		voiceChangeLayout?.setOnClickListener(ActionClickListener(5, this))
		XBEventUtils.logAudioEdit("change_voice", "start")
	}

	/**
	 * 显示变声确认对话框
	 */
	fun showChangeDialog() {
		// With no source info, a toast is shown and nothing is paused or opened.
		if (videoInfo == null) {
			XBToast.makeToast(this, 0, UIUtils.getString(R.string.filer_error_not_handle)).show()
			return
		}
		pausePlayback()
		ChangeVoiceConfirmDialog(this, videoInfo!!, selectedVoice, object : ChangeVoiceConfirmDialog.ICallback{
			override fun onConfirm(bean: ChangeVoiceTypeDialog.VoiceChangeBean, speed: Float) {
				selectedVoice = bean
				voiceChangeText?.text = selectedVoice.name
				val progress = ProgressDialog(this@CompareVoiceChangeActivity, UIUtils.getString(R.string.handing_not_exit)).apply {
					callback = ExitCheckCallback(this, 10)
				}
				pausePlayback()
				val temp = AudioFileUtil.getEditTempDir(this@CompareVoiceChangeActivity)
				val name = IOUtils.getFileName(originPathName, false)
				val format = XBFfmpegSDK.getAudioFormat(originPathName)
				val ext = format.getExtension(true)
				// The name is built from the source base name, the speed and the format's
				// extension, so speed 1.5 adds "-ef1.5" before the extension; the chosen voice
				// bean is not part of the name.
				val out = File(temp, name + "-ef" + speed + ext)
				if (out.exists()) { // 已存在则直接使用
					denoisePath = out.absolutePath
					prepareMedia()
				} else { // 不存在需要生成
					val output = out.absolutePath
					// The progress dialog is shown only when processing actually starts.
					progress.show()
					AudioEditSDK.changeVoiceV2(originPathName!!, output, speed, format, object : IProcessListener {
						override fun onError(code: Int, msg: String) {
							Logger.d("CompareVoiceChangeActivity", "processError() code = " + code + ", msg = " + msg)
							// Both outcomes are posted with the same progress dialog; only the
							// success path also carries the output path.
							mainHandler.post(KindDispatchRunnable(9, this@CompareVoiceChangeActivity, progress))
						}

						override fun onComplete() {
							Logger.d("CompareVoiceChangeActivity", "processFinish()")
							mainHandler.post(TaskDispatchRunnable(this@CompareVoiceChangeActivity, progress, output, 7))
						}
					})
				}
			}

		}).show()
	}

}
