/*
 * Builds waveform frames for audio files with one shared Amplituda instance and formats times for
 * display. loadFrameArray2 is the guarded entry point: while isLoading is set, it reposts the
 * request two seconds later, and it moves main-thread callers onto ThreadPlus. doLoadFrameArray2
 * does the decode and passes results to AmplitudaSuccessCallback; that callback and each error
 * path clear isLoading.
 */
package com.dream.era.media.waveview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.text.StringLogUtils
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import linc.com.amplituda.Amplituda
import linc.com.amplituda.callback.AmplitudaErrorListener
import java.util.LinkedList

object WaveViewUtils {

    /**
     * Created on the first decode from the application context and reused afterwards.
     */
    private var amplituda: Amplituda? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the main thread, ThreadPlus workers and Amplituda callbacks all read or
     * write it.
     */
    @Volatile
    var isLoading = false

    /**
     * 7 gives "07", and 12 stays "12".
     */
    private fun Int.padTwoDigits () = if (this < 10) "0$this" else "$this"

    /**
     * 3725 gives h 1, remainder 125, s 5 and m 2, so "01:02:05"; 125 has no hour part and gives
     * "02:05".
     */
    fun Int.formatSeconds (): String {
        val h = this.div(3600)
        var m = this % 3600
        val s = m.rem(60)
        m = m.div(60)
        return if (h == 0) {
            StringLogUtils.concatThreePlus(m.padTwoDigits(), ":", s.padTwoDigits())
        } else {
            "${h.padTwoDigits()}:${m.padTwoDigits()}:${s.padTwoDigits()}"
        }
    }

    /**
     * 125678 gives mm 678 and ss 125, so "02:05.67"; the minutes are not capped at 60.
     */
    fun Long.formatMillis (): String {
        val mm = this % 1000
        var ss = (this / 1000).toInt()
        val mi = (ss / 60).padTwoDigits()
        ss %= 60
        return "$mi:${ss.padTwoDigits()}.${(mm.toInt() / 10).padTwoDigits()}"
    }


    /**
     * 使用 Amplituda 采样音频振幅，结果通过 listener 回调
     */
    fun doLoadFrameArray2(context: Context, filePath: String, duration: Long, frameDuration: Int, listener: ILoadFrameListener?) {
        Logger.d("WaveViewUtils", ("doLoadFrameArray() called;"))
        if (amplituda == null) {
            amplituda = Amplituda(context.applicationContext)
        }
        // Cleared only in AmplitudaSuccessCallback, in the error listener or in the catch below.
        isLoading = true
        val frameArray = FrameArray()
        val startTime = System.currentTimeMillis()
        try {
            val result = amplituda!!.processAudio(filePath)
            result.get(AmplitudaSuccessCallback(startTime, duration, frameDuration, frameArray, listener, filePath), AmplitudaErrorListener { e ->
                // A failed decode is reported like a failed processAudio call.
                isLoading = false
                listener!!.onLoadError(101, e.localizedMessage!!)
            })
        } catch (e: Throwable) {
            StringLogUtils.logDebugPair("doLoadFrameArray() processAudio处理异常，error : ", e.localizedMessage, "WaveViewUtils")
            isLoading = false
            listener!!.onLoadError(101, e.localizedMessage ?: e.toString())
        }
    }

    /**
     * 若正在采样则延迟两秒后重试；否则开始采样，在主线程调用时切到后台线程执行
     */
    @Synchronized
    fun loadFrameArray2(context: Context, filePath: String, duration: Long, frameDuration: Int, listener: ILoadFrameListener?) {
        Logger.d("WaveViewUtils", ("loadFrameArray() called; filePath = $filePath"))
        // The request is reposted as a kind-0 LoadFrameRunnable, so it comes back here after two
        // seconds and checks the flag again until the flag clears.
        if (isLoading) {
            Logger.d("WaveViewUtils", "loadFrameArray() 处理中，延迟触发")
            mainHandler.postDelayed(LoadFrameRunnable(context, filePath, duration, frameDuration, listener, 0), 2000)
            return
        }
        // Set before the hand-off, so a call that arrives before the worker starts is deferred
        // too.
        isLoading = true
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(LoadFrameRunnable(context, filePath, duration, frameDuration, listener, 1))
        } else {
            doLoadFrameArray2(context, filePath, duration, frameDuration, listener)
        }
    }

    fun findFrameArray (filePath: String, list: LinkedList<FrameArrayData>): FrameArray? {
        list.forEach {
            if (filePath == it.filePath) return it.frameArray
        }
        return null
    }

    /**
     * Returns the drawable's own bitmap when its size already matches, a scaled copy for other
     * bitmap drawables, and otherwise renders the drawable into a new ARGB_8888 bitmap.
     */
    private fun drawableToBitmap(drawable: Drawable, width: Int, height: Int): Bitmap {
        val bitmap: Bitmap
        if (drawable is BitmapDrawable) {
            if (width == drawable.getBitmap().width && height == drawable.getBitmap().height) {
                return drawable.getBitmap()
            }
            bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), width, height, true)
            return bitmap
        }
        // The edges are copied to ints because getBounds may return the drawable's own Rect, which
        // setBounds overwrites; restoring them afterwards leaves the drawable's bounds as they
        // were.
        val oldBounds: Rect = drawable.bounds
        val l = oldBounds.left
        val t = oldBounds.top
        val r = oldBounds.right
        val b = oldBounds.bottom
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        drawable.setBounds(l, t, r, b)
        return bitmap
    }
}
