/*
 * Reads typed text aloud with the platform TextToSpeech engine and offers speed and tone bars from
 * 0 to 10. onCreate creates the engine with this activity as its OnInitListener; onInit chooses US
 * English or Chinese from AppUtils.isEnglish and records readiness in ttsStatus, which stays -1
 * until init reports, then becomes 1 on success or 0 on failure. Save2 follows an utterance: when
 * it is done it checks the output path with getAudioInfo and opens FinishActivity, and on error it
 * shows a failure toast; both clear speaking and dismiss the progress dialog. Back, save, ok and
 * the two reset views go to TextToSpeechClickListener with codes 0 to 4, and onDestroy stops and
 * shuts down the engine and releases the MediaPlayer.
 */
package com.garlerix.screen.record.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R
import kotlin.jvm.internal.Ref
import java.util.Locale

class TextToSpeechActivity : BaseActivity(), TextToSpeech.OnInitListener {
    companion object {
        const val TAG = "TextToSpeechActivity"

        /** 音频转化支持 的格式 */
        private val formatSupport = listOf("wav", "pcm", "ogg-opus", "speex", "silk", "mp3", "m4a", "aac")

        @JvmField
        val defaultValue: Int = 0

    }

    data class SpeakRole constructor(
        /**
         * 发声角色 类型
         */
        var type: Int,

        /**
         * 发声角色
         */
        var name: String?,

        var pitch: Float
    )

    var backView: ImageView? = null
    var textInput: EditText? = null
    var playButton: ImageView? = null
    /**
     * Volatile because Save2 clears it from UtteranceProgressListener callbacks, which the TTS
     * engine delivers on its own thread rather than the main thread.
     */
    @Volatile
    var speaking = false
    var textToSpeech: TextToSpeech? = null
    var speedBar: SeekBar? = null
    var toneBar: SeekBar? = null
    var speedResetView: TextView? = null
    var toneResetView: TextView? = null
    var saveView: TextView? = null
    /**
     * Created with the activity and released in onDestroy, so it cannot be used after the activity
     * is destroyed.
     */
    val mediaPlayer = MediaPlayer()
    val handler = Handler(Looper.getMainLooper())
    /**
     * Speed and tone are fixed at 1f here; the bars start at (1f * 5).toInt() = 5, the middle of
     * their 0 to 10 range.
     */
    val speed = 1f
    val tone = 1f

    /**
     * Written from onInit and read elsewhere, hence volatile; -1 means the engine has not reported
     * yet.
     */
    @Volatile
    var ttsStatus = -1

    fun dismissDialog(dialog: ProgressDialog) {
        // Dismisses only while the activity is alive and the dialog is showing, and catches any
        // throw so Save2 callbacks cannot crash on it.
        if (!isFinishing && !isDestroyed && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_to_speech)
        backView = findViewById(R.id.iv_back)
        textInput = findViewById(R.id.et_text)
        playButton = findViewById(R.id.iv_play)
        var startTimeView: TextView? = findViewById<TextView>(R.id.tv_start_time)
        var totalTimeView: TextView? = findViewById<TextView>(R.id.tv_total_time)
        var progressBar: SeekBar? = findViewById<SeekBar>(R.id.sb_progress)
        speedBar = findViewById(R.id.sb_speak_speed)
        toneBar = findViewById(R.id.sb_speak_tone)
        speedResetView = findViewById(R.id.tv_speed_reset)
        toneResetView = findViewById(R.id.tv_tone_reset)
        saveView = findViewById(R.id.tv_save)

        PlayerManager.pausePlay()
        // 初始化语音播报
        textToSpeech = TextToSpeech(this, this)

        backView?.setOnClickListener(TextToSpeechClickListener(this, 0))
        saveView?.setOnClickListener(TextToSpeechClickListener(this, 1))
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(TextToSpeechClickListener(this, 2))
        speedResetView?.setOnClickListener(TextToSpeechClickListener(this, 3))
        toneResetView?.setOnClickListener(TextToSpeechClickListener(this, 4))

        // Progress 5 is set before max becomes 10; it fits either way, since the SeekBar default
        // max is 100.
        speedBar?.progress = (speed * 5).toInt()
        speedBar?.max = 10
        speedBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        toneBar?.progress = (tone * 5).toInt()
        toneBar?.max = 10
        toneBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The engine is stopped before shutdown so any current utterance ends first;
            // everything is in one try, so a throw at any step skips the steps after it.
            textToSpeech?.stop()
            textToSpeech?.shutdown()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            playButton?.setSelected(false)
            mediaPlayer.release()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 语音播报
     */
    override fun onInit(status: Int) {
        Logger.d(TAG, "onInit() 语音播报初始化")
        if (status == TextToSpeech.SUCCESS) {
            // 其中 -1、-2 表示数据丢失或数据不支持
            var result: Int? = null
            if (AppUtils.isEnglish()) {
                // 选用默认的语言
                result = textToSpeech?.setLanguage(Locale.US)
            } else {
                // 选用默认的语言
                result = textToSpeech?.setLanguage(Locale.CHINESE)
            }
            // 获取可用的语音引擎
            textToSpeech?.getEngines()
            // Missing or unsupported language data only shows a toast, with no fallback; any other
            // value outside the available codes, null included, retries with Locale.US.
            when (result) {
                TextToSpeech.LANG_MISSING_DATA, TextToSpeech.LANG_NOT_SUPPORTED -> XBToast.makeToast(this, Toast.LENGTH_SHORT, "数据丢失或不支持..." + result).show()
                TextToSpeech.LANG_AVAILABLE, TextToSpeech.LANG_COUNTRY_AVAILABLE, TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE -> {}
                else -> {
                    textToSpeech?.setLanguage(Locale.US)
                }
            }
            // Set to 1 whenever init succeeded, whatever the language result was.
            ttsStatus = 1
        } else {
            ttsStatus = 0
        }
    }

    /**
     * The output path is held in an ObjectRef and read only in onDone, so it can be filled in
     * after this listener is built.
     */
    class Save2 constructor(private var doActivity: TextToSpeechActivity, private var dialog: ProgressDialog, private var outputRef: Ref.ObjectRef<String>) : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
            Logger.d(TAG, "onStart() called;")
        }

        override fun onDone(utteranceId: String?) {
            Logger.d(TAG, "onDone() called;")
            doActivity.dismissDialog(dialog)
            doActivity.speaking = false
            // Success is judged by whether getAudioInfo can read the file at the output path.
            val result = VideoDataUtils.getAudioInfo(outputRef.element)
            if (result != null) {
                XBEventUtils.logAudioEdit("to_speech_success", "success")
                doActivity.startActivity(FinishActivity.createIntent(doActivity, result))
                // Finishes only on success; on failure the activity stays open with the text still
                // entered.
                doActivity.finish()
            } else {
                XBToast.makeToast(doActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {
            Logger.d(TAG, "onError() called;")
            XBToast.makeToast(doActivity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
            doActivity.dismissDialog(dialog)
            doActivity.speaking = false
        }
    }

    class InitMediaPlayerListener2 constructor() : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            throw NullPointerException()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Logs the bar position at the moment dragging begins.
            Logger.d(
                TAG,
                "onStartTrackingTouch() called; 开始触发拖动 position = " + seekBar.progress
            )
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            val progress = seekBar.progress
            throw NullPointerException()
        }
    }

    class InitMediaPlayerListener4 constructor(): DebouncingOnClickListener() {
        override fun doClick(v: View) {
            if (!v.isSelected) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }

    }
}
