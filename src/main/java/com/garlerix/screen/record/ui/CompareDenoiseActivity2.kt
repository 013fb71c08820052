/*
 * Denoises the current audio block so it can be compared with the original, and writes the chosen
 * result back into the shared block list held by EditMainActivity. On load it runs doDenoise at
 * the default level, and choosing another denoise option runs it again at that level. Each run
 * writes one WAV file per level into the edit temp directory and reuses that file if it already
 * exists. Saving either stores the current output in the current block or, with the all box
 * checked, also denoises every other block one at a time through doHandle2. The screen then
 * finishes with a result that says whether all blocks were handled.
 */
package com.garlerix.screen.record.ui

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.adapter.AudioBlockAdapter
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import java.io.File

class CompareDenoiseActivity2 : BaseCompareActivity2() {

	companion object {
		/**
		 * Ordered set of denoise choices. Ids 1 to 3 are passed to the WebRTC call as its level,
		 * and id 100 selects the RNNoise call in doDenoise and doHandle2. Because it sits in the
		 * companion, this set and denoiseOption are shared by every instance.
		 */
		@JvmField
		val denoiseTypes = LinkedHashSet<ItemCore<Any>>().apply {
			add(ItemCore(1, 1, UIUtils.getString(R.string.denoise_type_weak), UIUtils.getString(R.string.denoise_type_weak_tips)))
			add(ItemCore(2, 2, UIUtils.getString(R.string.denoise_type_basic), UIUtils.getString(R.string.denoise_type_basic_tips)))
			add(ItemCore(3, 3, UIUtils.getString(R.string.denoise_type_high), UIUtils.getString(R.string.denoise_type_high_tips)))
			add(ItemCore(100, 100, UIUtils.getString(R.string.denoise_type_super), UIUtils.getString(R.string.denoise_type_super_tips)))
		}
		/**
		 * Dialog data whose selected value starts at 3; findViews and DenoiseOptionCallback both
		 * overwrite it.
		 */
		@JvmField
		val denoiseOption = CommonOptionDialog.CommonData<Int>(UIUtils.getString(R.string.denoise_type_title), denoiseTypes, 3)

		@Suppress("UNCHECKED_CAST")
		@JvmStatic
		fun setBlockVideoInfo(position: Int, videoInfo: VideoInfo) {
			// Positions out of range, including -1, are ignored without any error.
			if (position < 0 || position >= EditMainActivity.audioBlockList.size) return
			// The cast throws if the element at this position is not an AudioBlockBean.
			val temp = EditMainActivity.audioBlockList[position] as AudioBlockAdapter.AudioBlockBean
			temp.audioInfo = videoInfo
			// Keeps the block's total time in step with the duration of the newly assigned audio.
			temp.totalTime = videoInfo.durationMs
		}
	}

	var denoiseTypeLayout: RelativeLayout? = null
	var denoiseTypeText: TextView? = null
	var allCheckBox: CheckBox? = null

	/**
	 * Set by doDenoise before processing starts, so it names the expected output file even while
	 * that file is still being written.
	 */
	var outputPath: String? = null

	var progressDialog: ProgressDialog? = null
	/**
	 * Used both for the current block and for the apply-all pass; 100 selects RNNoise and any
	 * other value goes to WebRTC.
	 */
	var denoiseLevel = 3 // 当前降噪级别

	override fun getLayoutId(): Int {
		return R.layout.activity_denoise_compare2
	}

	override fun loadData() {
		prepareAudio()
		XBEventUtils.logAudioEdit("denoise", "start")
		denoiseTypeText?.let { view ->
			val defaultType = denoiseTypes.firstOrNull { it.id == 3 }
			view.text = defaultType?.title
		}
		// Runs at once, so the comparison has processed audio without any user action.
		doDenoise(denoiseLevel)
	}

	override fun findViews() {
		super.findViews()
		denoiseTypeLayout = findViewById(R.id.rl_denoise_type)
		denoiseTypeText = findViewById(R.id.tv_denoise_type)
		allCheckBox = findViewById(R.id.cb_all)
		// Resets the shared dialog selection to this instance's level, because the companion value
		// may still hold a choice from an earlier screen.
		denoiseOption.selectedValue = denoiseLevel
		denoiseTypeLayout?.setOnClickListener(ActionClickListener(4, this))
	}

	override fun saveEditedAudio() {
		// A checked box applies the current level to every block; otherwise only the current block
		// is kept.
		if (allCheckBox?.isChecked == true) {
			doApplyAll()
		} else {
			doSaveCurrent()
		}
	}

	private fun doSaveCurrent() {
		val info = VideoDataUtils.getAudioInfo(outputPath)
		// A missing or zero-length output means nothing usable was produced, so the screen closes
		// without setting a result.
		if (info != null && info.durationMs > 0) {
			setBlockVideoInfo(EditMainActivity.currentIndex, info)
			finishWithResult(false)
		} else {
			finish()
		}
	}

	private fun doApplyAll() {
		// Closes any dialog still showing from doDenoise before the reference is replaced.
		dismissProgress(progressDialog)
		progressDialog = ProgressDialog(this, UIUtils.getString(R.string.handing_not_exit)).apply {
			callback = CompareDenoiseProgressCallback(this@CompareDenoiseActivity2, 1)
		}
		progressDialog?.show()
		pausePlayback()
		// 先把当前片段的修改保存下来
		val info = VideoDataUtils.getAudioInfo(outputPath)
		// The current block has to be saved here because doHandle2 skips currentIndex.
		if (info != null && info.durationMs > 0) {
			setBlockVideoInfo(EditMainActivity.currentIndex, info)
		}
		doHandle2(0)
	}

	/***
	 * 默认使用WewRtc
	 */
	fun doDenoise(level: Int) {
		// Without source info nothing can be processed, so only a toast is shown.
		if (videoInfo == null) {
			XBToast.makeToast(this, 0, UIUtils.getString(R.string.filer_error_not_handle)).show()
			return
		}
		progressDialog = ProgressDialog(this, UIUtils.getString(R.string.denoise_handing)).apply {
			callback = CompareDenoiseProgressCallback(this@CompareDenoiseActivity2, 0)
		}
		pausePlayback()
		val outputDir = AudioFileUtil.getEditTempDir(this)
		// The level is part of the name, so each level gets its own cached file; for example,
		// level 2 gives a name ending in "-deoise-2.wav".
		val name = IOUtils.getFileName(originPathName, false) + "-deoise-" + level + ".wav"
		val outputFile = File(outputDir, name)
		outputPath = outputFile.absolutePath
		// 判断是否已经存在降噪后的文件? 直接显示
		if (outputFile.exists()) {
			// On a cache hit the progress dialog is created but never shown, and no SDK call or
			// listener runs.
			denoisePath = outputFile.absolutePath
			prepareAudio()
			return
		}
		progressDialog!!.show()
		val listener = object : IProcessListener {
			override fun onError(code: Int, msg: String) {
				Logger.d("CompareDenoiseActivity2", "processError() code = " + code + ", msg = " + msg)
				// Both outcomes are posted to mainHandler, so the follow-up runs on that handler's
				// thread whichever thread the SDK calls back on.
				mainHandler.post(CompareDenoiseTask(this@CompareDenoiseActivity2, 1))
			}

			override fun onComplete() {
				Logger.d("CompareDenoiseActivity2", "processFinish()")
				mainHandler.post(CompareDenoiseTask(this@CompareDenoiseActivity2, 0))
			}
		}
		val format = XBFfmpegSDK.getAudioFormat(originPathName)
		when (level) {
			100 -> {
				// Only the RNNoise call also receives the width and height from videoInfo.
				AudioEditSDK.denoiseOutWavWithRnnoise(originPathName!!, outputPath!!, format!!, videoInfo!!.width, videoInfo!!.height, listener)
			}
			else -> {
				AudioEditSDK.denoiseOutWavWithWebRtc(originPathName!!, outputPath!!, format!!, level, listener)
			}
		}
	}

	fun doHandle2(position: Int) {
		val pendingVideoInfo = EditMainActivity.pendingVideoInfo
		// End of the recursive walk: every position has been visited, so the screen closes and
		// reports that all blocks were handled.
		if (position >= EditMainActivity.audioBlockList.size) {
			Logger.d("CompareDenoiseActivity2", "doHandle() position处理完成")
			finishWithResult(true)
			return
		}
		// The current block was already saved by doApplyAll, so the walk moves straight to the
		// next position.
		if (position == EditMainActivity.currentIndex) {
			Logger.d("CompareDenoiseActivity2", "doHandle() position为当前处理的这个，break")
			doHandle2(position + 1)
			return
		}
		val audioBlockBean = EditMainActivity.audioBlockList[position] as AudioBlockAdapter.AudioBlockBean
		val path = audioBlockBean.audioInfo.filePath
		val width = audioBlockBean.audioInfo.width
		val height = audioBlockBean.audioInfo.height
		val basePath = AudioFileUtil.getEditTempDir(this)
		val targetFile = File(basePath, IOUtils.getFileName(path, false) + "-deoise-" + denoiseLevel + ".wav")
		// Unlike doDenoise, this does not reuse an existing file; the name is passed through
		// getUniquePath instead.
		val target = IOUtils.getUniquePath(targetFile.absolutePath)
		val listener = object : IProcessListener {
			override fun onError(code: Int, msg: String) {
				Logger.d("CompareDenoiseActivity2", "processError() code = " + code + ", msg = " + msg)
				mainHandler.post(CompareDenoiseTask(this@CompareDenoiseActivity2, 2))
			}

			override fun onComplete() {
				// Each call to doHandle2 only starts processing for one block; the next step is
				// posted with this position and target.
				mainHandler.post(MultiTaskRunnable(position, 0, target, this@CompareDenoiseActivity2))
			}
		}
		val format = XBFfmpegSDK.getAudioFormat(path)
		when (denoiseLevel) {
			100 -> {
				AudioEditSDK.denoiseOutWavWithRnnoise(path!!, target!!, format!!, width, height, listener)
			}
			else -> {
				AudioEditSDK.denoiseOutWavWithWebRtc(path!!, target!!, format!!, denoiseLevel, listener)
			}
		}
	}

	// 关闭页面
	fun finishWithResult(isAll: Boolean) {
		dismissProgress(progressDialog)
		val intent = Intent()
		// These extras tell the caller that the edit was a denoise and whether it covered all
		// blocks.
		intent.putExtra("edit_audio_type", "type_denoise")
		intent.putExtra("edit_audio_is_all", isAll)
		if (parent == null) {
			setResult(Activity.RESULT_OK, intent)
		} else {
			parent.setResult(Activity.RESULT_OK, intent)
		}
		setResult(Activity.RESULT_OK, intent)
		finish()
	}

	fun dismissProgress(progress: ProgressDialog?) {
		// Dismissal is skipped when the activity is finishing or destroyed, or when the dialog is
		// absent or hidden; any exception from dismiss is only printed.
		if (!isFinishing && !isDestroyed && progress != null && progress.isShowing) {
			try {
				progress.dismiss()
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}
	}

}
