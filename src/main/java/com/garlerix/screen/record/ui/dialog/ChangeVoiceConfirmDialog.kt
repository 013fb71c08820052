/*
 * Shows a voice-change confirmation dialog with lolita, uncle and auto options, plays a bundled
 * asset preview for the first two, and lets the auto option pick a pitch on a seek bar.
 * Construction stores the context and the current voice and creates one MediaPlayer. afterBind
 * then wires the option and button views to ChangeVoiceConfirmClickListener instances tagged with
 * small codes, marks the lolita row selected and starts its preview. The pitch field is shared
 * between the seek bar listener and other module code. dismiss stops and releases the player,
 * which is never recreated.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.recorder.model.VideoInfo
import com.garlerix.screen.record.ui.view.XBSeekBarLayout
import com.garlerix.sound.record.R

/**
 * 修改变声
 */
class ChangeVoiceConfirmDialog(context: Context, info: VideoInfo?, curVoiceType: ChangeVoiceTypeDialog.VoiceChangeBean, internal val callback: ICallback?):
    BaseDialog(context) {
    /**
     * Keeps the constructor context for opening assets in playPreview; it is assigned in the init
     * block.
     */
    private val context2: Context
    /**
     * Starts as the curVoiceType argument; it is internal and mutable, so code in the same module
     * can read or replace the selection.
     */
    internal var curVoice: ChangeVoiceTypeDialog.VoiceChangeBean
    /**
     * Lazy lookups postpone findViewById until first access, which happens in afterBind after the
     * layout from getLayoutId is in place.
     */
    internal val lolitaLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_lolita)
    }
    internal val uncleLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_uncle)
    }
    internal val autoLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_auto)
    }
    internal val autoSeekBar by lazy {
        findViewById<XBSeekBarLayout>(R.id.sb_auto)
    }

    /**
     * Pitch offset kept in the range -10..10 to match the seek bar; the default 6 corresponds to
     * progress 16.
     */
    internal var pitch: Float = 6f
    /**
     * A single player is reused for every preview; it is created in init and released in dismiss.
     */
    private val mediaPlayer: MediaPlayer

    override fun getLayoutId(): Int {
        return R.layout.dialog_change_voice_confirm
    }

    // 初始化方法
    override fun afterBind() {
        // 设置点击事件
        lolitaLayout.setOnClickListener(ChangeVoiceConfirmClickListener(this, 0))
        // Each view gets its own code: 0 lolita, 1 uncle, 2 auto, and further down 3 for OK and 4
        // for close.
        uncleLayout.setOnClickListener(ChangeVoiceConfirmClickListener(this, 1))
        autoLayout.setOnClickListener(ChangeVoiceConfirmClickListener(this, 2))

        // 初始化滑动条
        autoSeekBar.max = 20
        // Progress 0..20 maps to pitch -10..10 by adding 10, so the default pitch 6 becomes
        // progress 16.
        autoSeekBar.setProgress(pitch.toInt() + 10)

        // 设置进度文本
        autoSeekBar.setProgressText("${pitch.toInt()}")

        // 设置监听器
        autoSeekBar.listener = object : XBSeekBarLayout.IOnSeekBarChangeListener {
            // Both tracking callbacks are empty; only progress changes update pitch.
            override fun onStartTracking() {
            }

            override fun onStopTracking() {
            }

            override fun onProgressChanged(progress: Int) {
                // Reverse of the mapping above: progress 3 gives pitch -7, and the label shows
                // that integer.
                pitch = (progress - 10).toFloat()
                // 更新进度文本
                autoSeekBar.setProgressText("${pitch.toInt()}")
            }
        }
        // 初始选中状态
        lolitaLayout.setSelected(true)
        //隐藏
        autoSeekBar.visibility = View.GONE
        // 播放默认预览
        playPreview(0)
        // 绑定确定按钮点击事件
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(
            ChangeVoiceConfirmClickListener(this, 3)
        )
        // 绑定关闭按钮点击事件
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(
            ChangeVoiceConfirmClickListener(this, 4)
        )
    }



    // 播放预览声音
    fun playPreview(voiceType: Int) {
        // Only codes 0 and 1 map to bundled assets; code 2 (auto) and any other code give an empty
        // name.
        val fileName: String = when (voiceType) {
            0 -> {
                "sound/sound_lolita.mp3"
            }

            1 -> {
                "sound/sound_uncle.mp3"
            }
            2 -> {
                ""
            }
            else -> {
                ""
            }
        }
        // An empty name means there is no preview, so the player is left untouched.
        if (TextUtils.isEmpty(fileName)) {
            return
        }
        // AssetManager.openFd throws for a missing or compressed asset; the method then prints the
        // trace and returns.
        val afd: AssetFileDescriptor = try {
            context2.assets.openFd(fileName)
        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }
        try {
            // reset puts the player back in the idle state, so setDataSource is allowed even while
            // an earlier preview is playing or has finished.
            mediaPlayer.reset()
            // The offset and length limit playback to this asset's slice of the file that the
            // descriptor points into.
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // The synchronous prepare blocks the calling thread until the asset is ready.
            mediaPlayer.prepare()
            mediaPlayer.isLooping = false // 不循环播放
            mediaPlayer.start()
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // The descriptor is closed whether or not playback started, and a failed close is only
            // logged.
            try {
                afd.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stop and release each sit in their own try block, so release still runs when stop throws
     * because the player is in a state that does not allow stopping.
     */
    override fun dismiss() {
        super.dismiss()
        try {
            mediaPlayer.stop()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    interface ICallback {
        /**
         * Receives the chosen voice bean and a pitch value from the -10..10 seek bar range.
         */
        fun onConfirm(voiceType: ChangeVoiceTypeDialog.VoiceChangeBean, pitch: Float)
    }

    /**
     * Kotlin runs this block after the property initializers above, so context2, curVoice and
     * mediaPlayer are all set once construction finishes.
     */
    init {
        context2 = context
        this.curVoice = curVoiceType
        mediaPlayer = MediaPlayer()
    }

    /**
     * Built once, when the companion object is first loaded; the display names are resolved
     * through UIUtils at that moment.
     */
    companion object {
        val lolitaVoice: ChangeVoiceTypeDialog.VoiceChangeBean =
            ChangeVoiceTypeDialog.VoiceChangeBean(0, UIUtils.getString(R.string.sound_lolita))
        val uncleVoice: ChangeVoiceTypeDialog.VoiceChangeBean =
            ChangeVoiceTypeDialog.VoiceChangeBean(1, UIUtils.getString(R.string.sound_uncle))
        val autoVoice: ChangeVoiceTypeDialog.VoiceChangeBean =
            ChangeVoiceTypeDialog.VoiceChangeBean(20, UIUtils.getString(R.string.auto_str))
    }
}
