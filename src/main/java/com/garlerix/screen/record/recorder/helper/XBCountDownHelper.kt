/*
 * Shows a countdown overlay before recording: a large number at screen center and a start button
 * below it, both added to the service's window manager. init gives the shared instance a
 * one-second TimerTaskUtil. startCountDown checks readiness and float permission, then shows the
 * views on the main thread and starts the timer. Each tick decrements the seconds on the main
 * handler, updates and re-animates the number, and at zero calls finishCountDown. finishCountDown
 * removes the views, runs the callback and clears running. destroy stops the timer and removes the
 * views without calling back.
 */
package com.garlerix.screen.record.recorder.helper

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Service
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.manager.CommonManager
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.common.view.FakeBoldTextView
import com.garlerix.screen.record.permission.FloatPermissionUtils
import com.garlerix.screen.record.recorder.api.IScrRecorderListener
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus
import com.garlerix.screen.record.utils.ScrUtils
import com.garlerix.screen.record.utils.TimerTaskUtil
import com.garlerix.sound.record.R
import java.io.File
import org.json.JSONObject

open class XBCountDownHelper : TimerTaskUtil.ITimerTaskListener, IScrRecorderListener {

    companion object {

        private const val TAG = "XBCountDownHelper"

        @JvmStatic
        fun getInstance() = Singleton.instance
    }

    object Singleton {
        /**
         * The shared instance posts to the main looper and draws the number at 0.85 alpha.
         */
        val instance = XBCountDownHelper().apply {
            handler = Handler(Looper.getMainLooper())
            alpha = 0.85f
        }
    }

    interface ICallback {
        fun onFinish()
    }

    private lateinit var handler: Handler
    private var callback: ICallback? = null
    lateinit var service: Service

    /**
     * Seconds left to show; set by startCountDown and decremented in onTick on the main thread.
     */
    @Volatile
    private var remainingSeconds = 0

    /**
     * Blocks a second countdown; it is set before the permission check and cleared only by
     * finishCountDown or destroy.
     */
    @Volatile
    private var running = false

    /**
     * Set once the window manager and countParams exist; never reset, so later countdowns reuse
     * them.
     */
    @Volatile
    private var viewsCreated = false // 线程变量

    /**
     * True between init and destroy; while false, startCountDown finishes at once.
     */
    @Volatile
    var ready = false // 标记位，表示是否进行了初始化了
    private var windowManager: WindowManager? = null
    private var countText: TextView? = null
    private var startButton: FakeBoldTextView? = null

    @Volatile
    private var alpha = 0f
    private lateinit var countParams: LayoutParams
    lateinit var timerTask: TimerTaskUtil

    /**
     * Called by XBMediaService.onCreate: the countdown views need the service's window.
     */
    fun init(service: Service) {
        this.service = service
        // Ticks every 1000 ms into onTick.
        timerTask = TimerTaskUtil(1000L, this)
        ready = true
    }

    /**
     * Called by XBMediaService.onDestroy: stops a running count without starting the recording.
     */
    fun destroy() {
        if (ready) {
            ready = false
            timerTask.stop()
            // The views exist only while a count is running and showCountDown has run.
            if (running && windowManager != null && countText != null) {
                try {
                    windowManager!!.removeView(countText)
                    windowManager!!.removeView(startButton)
                } catch (th: Throwable) {
                    Logger.e(TAG, th.localizedMessage, th)
                }
            }
            running = false
        }
    }

    fun startCountDown(seconds: Int, callback: ICallback?) {
        if (running) {
            // A second call during a count is ignored and its callback is never run.
            return
        }
        running = true
        this.callback = callback
        // Permission is checked against the service held by ScrRecorderConfigManager; on failure
        // the callback still runs so the caller goes on.
        if (!ready || !FloatPermissionUtils.isFloatPermissionGranted(ScrRecorderConfigManager.getInstance().service)) {
            Logger.error(TAG, "startCountDown(); 没有权限，失败。")
            finishCountDown()
            return
        }
        // 先显示悬浮窗，然后开始读秒
        if (seconds > 0) {
            // With 3 seconds the number shows 3, then 2 and 1 on the next ticks, and the third
            // tick reaches 0 and finishes.
            remainingSeconds = seconds
            if (UIUtils.isMainThread()) {
                showCountDown()
            } else {
                // Off the main thread the showing is posted; CountDownStartTask re-checks running
                // so a count finished before the post runs shows nothing.
                handler.post(CountDownStartTask(this))
            }
        } else {
            Logger.d(TAG, "startCountDown(); 没有倒计时，直接回调")
            finishCountDown()
        }
    }

    private class CountDownStartTask(private val countDownHelper: XBCountDownHelper) : Runnable {
        override fun run() {
            if (countDownHelper.running) {
                countDownHelper.showCountDown()
            }
        }
    }

    fun showCountDown() {
        if (!viewsCreated) {
            // Double-checked lock so the window manager and countParams are built once even under
            // concurrent calls.
            synchronized(this) {
                if (!viewsCreated) {
                    windowManager = service.getSystemService(Service.WINDOW_SERVICE) as WindowManager
                    // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8.0; older
                    // versions use TYPE_PHONE.
                    val floatParamType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0新特性
                        LayoutParams.TYPE_APPLICATION_OVERLAY
                    } else {
                        LayoutParams.TYPE_PHONE
                    }
                    // 倒计时
                    countParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, floatParamType,
                        LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCHABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.RGBA_8888)
                    // The number is not touchable, so touches pass through it; it sits at the
                    // exact center.
                    countParams.gravity = Gravity.CENTER
                    viewsCreated = true
                }
            }
        }
        // New views are built on every countdown, replacing the previous references.
        countText = TextView(service).apply {
            setTextColor(service.resources.getColor(R.color.orange_text))
            textSize = 40f
            text = "$remainingSeconds"
            isClickable = false
            this.alpha = this@XBCountDownHelper.alpha
        }

        startButton = FakeBoldTextView(service, null, 0)
        startButton?.includeFontPadding = false
        startButton?.setTextColor(UIUtils.getColor(R.color.white))
        startButton?.background = UIUtils.getDrawable(R.drawable.bg_common_orange_30)
        startButton?.setPadding(
            UIUtils.dp2px(service, 20f).toInt(), UIUtils.dp2px(service, 10f).toInt(), UIUtils.dp2px(service, 20f).toInt(), UIUtils.dp2px(
                service,
                10f
            ).toInt()
        )
        startButton?.textSize = 18F
        startButton?.text = UIUtils.getString(R.string.splash_start_now)
        startButton?.isClickable = true
        // Tapping ends the count early and runs the callback at once.
        startButton?.setOnClickListener {
            timerTask.stop()
            finishCountDown()
        }
        val floatParamType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0新特性
            LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            LayoutParams.TYPE_PHONE
        }
        // Unlike the number, the button takes touches but not focus, so key input still reaches
        // other windows.
        val floatParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, floatParamType,
            LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.RGBA_8888
        )
        floatParams.gravity = Gravity.CENTER or Gravity.TOP
        // 按钮，显示到屏幕中间的下方
        val isScreenP = CommonManager.appContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Each branch's value is its last call: screen height in portrait, screen width in
        // landscape.
        val screenHeight = if (isScreenP) {
            ScrUtils.getScreenWidth()
            ScrUtils.getScreenHeight()
        } else {
            ScrUtils.getScreenHeight()
            ScrUtils.getScreenWidth()
        }
        // For example, a height of 2000 px at density 3 gives 1000 + 180 = 1180 px below the top.
        floatParams.y = screenHeight / 2 + UIUtils.dp2px(service, 60f).toInt()
        try {
            // If adding fails a toast is shown, but the timer still starts, so the count still
            // ends and calls back.
            windowManager!!.addView(countText, countParams)
            windowManager!!.addView(startButton, floatParams)
            startScaleAnimation2()
        } catch (th: Throwable) {
            Logger.e(TAG, th.localizedMessage, th)
            XBToast.makeToast(service, Toast.LENGTH_LONG, service.resources.getString(R.string.add_view_error_tips)).show()
        }
        timerTask.start()
    }

    @Synchronized
    fun finishCountDown() {
        if (windowManager != null && countText != null) {
            try {
                windowManager!!.removeView(countText)
                windowManager!!.removeView(startButton)
            } catch (th: Throwable) {
                Logger.e(TAG, th.localizedMessage, th)
            }
        }
        // The callback runs before running is cleared, so a startCountDown made inside onFinish is
        // ignored.
        callback?.onFinish()
        running = false
    }

    private var animatorSet: AnimatorSet? = null

    fun startScaleAnimation2() {
        Logger.d(TAG, "startScaleAnimation() called;")
        countText ?: return
        animatorSet = AnimatorSet()
        // Each call scales the number from 0 to full size over 500 ms, slowing down toward the
        // end.
        val scaleX = ObjectAnimator.ofFloat(countText, "scaleX", 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(countText, "scaleY", 0f, 1f)
        animatorSet!!.duration = 500
        animatorSet!!.interpolator = DecelerateInterpolator()
        animatorSet!!.play(scaleX).with(scaleY)
        animatorSet!!.start()
    }

    /**
     * Frame data is not used by the countdown.
     */
    override fun onFrameData(data1: ByteArray?, data2: ByteArray?, format: Int, timestamp: Long) {}

    override fun onTick() {
        // Ticks arrive from the timer, so the work is posted to the main handler where the views
        // may be changed.
        handler.post {
            remainingSeconds--
            if (remainingSeconds <= 0) {
                timerTask.stop()
                finishCountDown()
            }
            countText ?: return@post
            countText?.text = "$remainingSeconds"
            startScaleAnimation2()
        }
    }

    override fun onStatusChanged(status: ScrRecorderStatus?, file: File?, configJson: JSONObject?) {
        // Status changes are only logged; the countdown does not react to them.
        Logger.d(TAG, "onRecording() called; status = $status")
    }
}
