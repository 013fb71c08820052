/*
 * Groups static helpers that turn resource ids into toasts, pass an accumulated RxJava error to a
 * subscriber, and write debug log lines built from a prefix and a value. Each helper reads its
 * inputs and calls the toast, dialog or logger directly, keeping no state between calls.
 */
package com.garlerix.screen.record

import android.content.Context
import android.text.TextUtils
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.ffmpeg.model.AudioFormat
import io.reactivex.internal.util.AtomicThrowable
import io.reactivex.internal.util.ExceptionHelper
import org.reactivestreams.Subscriber
import java.util.Locale

/**
 * 录屏小助手
 */
abstract class RecordHelper2 {

    companion object {

        /**
         * Returns the extension the format reports for the onlyAudio mode, upper-cased with the
         * given locale, for example "mp3" becomes "MP3".
         */
        fun formatUpper(format: AudioFormat, onlyAudio: Boolean, nullMessage: String, locale: Locale, resultMessage: String): String {
            val lowercase = format.getExtension(onlyAudio)
            return lowercase.uppercase(locale)
        }

        @JvmStatic
        fun showToast(messageRes: Int, activity: Context, duration: Int) {
            XBToast.makeToast(activity, duration, UIUtils.getString(messageRes)).show()
        }

        @JvmStatic
        fun showTip(dialog: ProgressDialog, nullMessage: String, messageRes: Int, resultMessage: String) {
            val message = UIUtils.getString(messageRes)
            dialog.showToast(message)
        }

        /**
         * ExceptionHelper.terminate swaps throwable1's collected error for a terminal marker and
         * returns it, so the subscriber receives whatever error had accumulated there.
         */
        fun propagateError(throwable: AtomicThrowable, throwable1: AtomicThrowable, next: Subscriber<*>) {
            next.onError(ExceptionHelper.terminate<Any>(throwable1))
        }

        @JvmStatic
        fun logElapsedTime(startTime: Long?, endTime: Long, builder: StringBuilder, tag: String) {
            // startTime must be non-null or this throws, and the difference is appended after any
            // text already in builder, for example "cost:" with 1000 and 1250 logs "cost:250".
            val duration = builder.append(endTime - startTime!!).toString()
            Logger.d(tag, duration)
        }

        @JvmStatic
        fun logWithPrefix(prefix: String, value: Int, tag: String) {
            val prefixBuilder = StringBuilder(prefix)
            prefixBuilder.append(value)

            Logger.d(tag, prefixBuilder.toString())
        }

        @JvmStatic
        fun logAndCheckEmpty(prefix: String, value: String?, tag: String, text: String?): Boolean {
            val prefixBuilder = StringBuilder(prefix)
            prefixBuilder.append(value)

            Logger.d(tag, prefixBuilder.toString())
            return TextUtils.isEmpty(text)
        }

    }

}
