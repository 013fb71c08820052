/*
 * Builds log, UI and debug strings by joining prefixes, numbers, suffixes and object descriptions,
 * and sends some of them straight to loggers, a TextView or a toast. The builder* and newBuilder*
 * methods return an open StringBuilder, so the caller can keep appending. The append* and
 * logDebugWithLong methods then take such a builder, add to it and turn it into a String. All of
 * this is stateless, so the methods can be called in any order. Two helpers do small numeric work
 * for playback position and coordinate scaling.
 */
package app.text

import android.app.Activity
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.waveview.AudioWavePlayView
import com.tencent.mm.opensdk.utils.Log
import com.umeng.commonsdk.debug.UMLogUtils

object StringLogUtils {

    @JvmStatic
    fun newBuilderFrom(prefix: String): StringBuilder {
        // This gives the same result as StringBuilder(prefix), just by a different path.
        return StringBuilder().append(prefix)
    }

    @JvmStatic
    fun builderWithIntSuffix(prefix: String, value: Int, suffix: String): StringBuilder {
        // The builder is returned unfinished, so later appends keep extending this same text.
        return StringBuilder(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun builderWithTwoInts(prefix: String, value1: Int, separator: String, value2: Int, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(value1).append(separator).append(value2).append(suffix)
    }

    @JvmStatic
    fun builderWithLongSuffix(prefix: String, value: Long, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun newBuilderPair(prefix: String, suffix: String): StringBuilder {
        return StringBuilder().append(prefix).append(suffix)
    }

    @JvmStatic
    fun builderWithThree(prefix: String, middle: String, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(middle).append(suffix)
    }

    @JvmStatic
    fun playbackPositionDelta(view: AudioWavePlayView, target: Long): Long {
        // The result is the absolute distance, whichever side the target lies on: with target 5000
        // and a current position of 7200, it returns 2200.
        return Math.abs(target - view.getCurrentPosition())
    }

    @JvmStatic
    fun scaleOffset(value: Float, origin: Float, scale: Float, offset: Float): Float {
        // The origin shifts the value, then it is scaled, then the offset is added: value 10,
        // origin 4, scale 2, offset 1 gives (10 - 4) * 2 + 1 = 13.
        return (value - origin) * scale + offset
    }

    @JvmStatic
    fun concatTwo(prefix: String, middle: String): String {
        return StringBuilder(prefix).append(middle).toString()
    }

    @JvmStatic
    fun concatInt(prefix: String, value: Int): String {
        return StringBuilder(prefix).append(value).toString()
    }

    @JvmStatic
    fun concatIntSuffix(prefix: String, value: Int, suffix: String): String {
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    @JvmStatic
    fun concatLong(prefix: String, value: Long): String {
        return StringBuilder(prefix).append(value).toString()
    }

    @JvmStatic
    fun concatFragment(prefix: String, fragment: Fragment, suffix: String): String {
        // append(Any) uses the fragment's toString() output.
        return StringBuilder(prefix).append(fragment).append(suffix).toString()
    }

    @JvmStatic
    fun concatThreePlus(prefix: String, middle: String, suffix: String): String {
        return prefix + middle + suffix
    }

    @JvmStatic
    fun joinTwo(prefix: String, suffix: String): String {
        return prefix + suffix
    }

    @JvmStatic
    fun joinThree(prefix: String, middle: String, suffix: String): String {
        return StringBuilder(prefix).append(middle).append(suffix).toString()
    }

    @JvmStatic
    fun appendTwoStrings(builder: StringBuilder, part1: String, part2: String): String {
        return builder.append(part1).append(part2).toString()
    }

    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String): String {
        return builder.append(value).append(suffix).toString()
    }

    @JvmStatic
    fun appendRecyclerInfo(recyclerView: RecyclerView, builder: StringBuilder): String {
        // Each part is turned into text through string concatenation, so a missing adapter or
        // layout manager shows up as "null". The appended text starts with a space.
        return builder.append(" " + recyclerView + ", adapter:" + recyclerView.adapter + ", layout:" + recyclerView.layoutManager + ", context:" + recyclerView.context).toString()
    }

    @JvmStatic
    fun appendUrl(urlBuilder: String, builder: StringBuilder): String {
        // The string is first passed through UMLogUtils.makeUrl, and what that returns is
        // appended.
        return builder.append(UMLogUtils.makeUrl(urlBuilder)).toString()
    }

    // Formats with the first `size` arguments; `expression` only labels the caller's null check.
    @JvmStatic
    fun formatMessage(args: Array<Any?>, size: Int, format: String, expression: String): String {
        // copyOf(size) cuts args down to size, or pads it with nulls when size is larger; a padded
        // null printed with %s comes out as "null".
        return String.format(format, *args.copyOf(size))
    }

    @JvmStatic
    fun setFormattedText(
        args: Array<Any?>,
        size: Int,
        format: String,
        expression: String,
        textView: TextView,
    ) {
        val formatted = String.format(format, *args.copyOf(size))
        // Setting the text of a view should happen on the main thread.
        textView.text = formatted
    }

    @JvmStatic
    fun logDebugPair(tag: String, first: String?, value: String) {
        // The last parameter goes first to Logger.d, and the joined tag + first text goes second;
        // a null first shows up as "null".
        Logger.d(value, StringBuilder(tag).append(first).toString())
    }

    @JvmStatic
    fun logDebugLong(tag: String, value: Long, second: String) {
        Logger.d(second, StringBuilder(tag).append(value).toString())
    }

    @JvmStatic
    fun logDebugMulti(
        tag: String,
        value1: Int,
        separator: String,
        value2: String,
        second: String,
    ) {
        Logger.d(second, StringBuilder(tag).append(value1).append(separator).append(value2).toString())
    }

    @JvmStatic
    fun logDebugWithLong(builder: StringBuilder, value: Long, second: String) {
        // The caller's builder is changed in place, so reusing it afterwards keeps the appended
        // value.
        Logger.d(second, builder.append(value).toString())
    }

    @JvmStatic
    fun logExceptionMessage(exception: java.lang.Exception, builder: StringBuilder, first: String) {
        // A null exception message is appended as "null".
        Log.e(first, builder.append(exception.message).toString())
    }

    @JvmStatic
    fun logErrorException(first: String, exception: java.lang.Exception, second: String) {
        // second is used as the Log tag. Appending the exception adds its toString(), which is the
        // class name and message, with no stack trace.
        android.util.Log.e(second, StringBuilder(first).append(exception).toString())
    }

    @JvmStatic
    fun logErrorThrowable(first: String, throwable: Throwable, second: String) {
        android.util.Log.e(second, StringBuilder(first).append(throwable).toString())
    }

    @JvmStatic
    fun showToast(message: Int, activity: Activity, status: Int) {
        // message is a string resource id that UIUtils turns into text. status is passed on to
        // XBToast as is.
        XBToast.makeToast(activity, status, UIUtils.getString(message)).show()
    }
}
