/*
 * Takes a freshly loaded waveform for one file, stores it in the shared
 * PlayAudioActivity.frameCache, hands it to the screen that asked for it, and then trims the
 * cache. The type chosen at construction decides which activity class the BaseActivity is cast to,
 * from 0 for the background music screen through 8 for the main edit screen; any other value means
 * the merge screen. Every branch does the same four steps. It adds a FrameArrayData for filePath,
 * looks the path up with WaveViewUtils.findFrameArray, redraws the given waveView only when frames
 * were found, and rebuilds the cache from a cut-down copy.
 */
package com.garlerix.screen.record.ui

import com.dream.era.media.waveview.AudioWavePlayView
import com.dream.era.media.waveview.FrameArray
import com.dream.era.media.waveview.FrameArrayData
import com.dream.era.media.waveview.WaveViewUtils
import com.garlerix.screen.record.BaseActivity
import java.util.LinkedList

class WaveLoadTask(
    private val filePath: String,
    private val frameArray: FrameArray,
    private val activity: BaseActivity,
    private val time: Long,
    private val waveView: AudioWavePlayView,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            AUDIO_BGM -> {
                // The cast throws if the activity passed in is not of the class that matches type
                // 0, so type and activity must be chosen together.
                val activity = activity as AudioBackgroundMusicActivity
                // map and PlayAudioActivity.frameCache are the same object, so the add below and
                // the clear and addAll at the end all act on the shared cache.
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                // The result is looked up by path rather than taken straight from frameArray, and
                // a null or frameless result leaves the view as it was.
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    // Only this screen uses resetWaveFrames2; the other branches call
                    // resetWaveFrames with the same arguments.
                    activity.resetWaveFrames2(data, time, waveView)
                }
                // Entries are kept in order up to and including the first one with more than
                // 204800 frames, and all entries after it are dropped. Frame counts 1000, 300000
                // and 500 leave 1000 and 300000 in the cache.
                val temp = LinkedList<FrameArrayData>()
                // Iterates a copy of the shared cache, so the cache itself is only changed by the
                // clear and addAll after the loop.
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                // Clearing and refilling the same collection replaces its contents in place, so
                // every screen reading PlayAudioActivity.frameCache sees the trimmed list.
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            AUDIO_COMPRESS -> {
                // Type 1: same steps as above, with the waveform drawn through
                // AudioCompressActivity.resetWaveFrames.
                val activity = activity as AudioCompressActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            BASE_COMPARE -> {
                // Type 2: BaseCompareActivity; the cached entry and trimming follow the type 0
                // rule.
                val activity = activity as BaseCompareActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            BASE_COMPARE_2 -> {
                // Type 3: BaseCompareActivity2 is a separate class from type 2, so passing the
                // wrong one of the pair throws at the cast.
                val activity = activity as BaseCompareActivity2
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            CHANGE_SPEED -> {
                // Type 4: ChangeSpeedActivity redraws the given waveView when frames were found.
                val activity = activity as ChangeSpeedActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            CHANGE_SPEED_2 -> {
                // Type 5: ChangeSpeedActivity2, the counterpart of type 4 with the same steps.
                val activity = activity as ChangeSpeedActivity2
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            DENOISE_COMPARE -> {
                // Type 6: DenoiseCompareActivity. The entry for filePath is added even when no
                // frames come back, and the trim still runs.
                val activity = activity as DenoiseCompareActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            DIVIDE_AUDIO -> {
                // Type 7: DivideAudioActivity. A cast failure here throws before the cache is
                // touched.
                val activity = activity as DivideAudioActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            EDIT_MAIN -> {
                // Type 8: EditMainActivity, the highest type with its own constant.
                val activity = activity as EditMainActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
            else -> {
                // Any type outside 0 to 8, including negatives, lands here and is cast to
                // MergeAudioActivity.
                val activity = activity as MergeAudioActivity
                val map = PlayAudioActivity.frameCache
                map.add(FrameArrayData(filePath, frameArray))
                val data = WaveViewUtils.findFrameArray(filePath, map)
                if (data != null && data.frames.size > 0) {
                    activity.resetWaveFrames(data, time, waveView)
                }
                val temp = LinkedList<FrameArrayData>()
                for (data in map.toList()) {
                    temp.add(data)
                    // The same 204800-frame cutoff applies here as in every other branch.
                    if (data.frameArray.frames.size > 204800) {
                        // 帧数过多的条目之后不再缓存
                        break
                    }
                }
                PlayAudioActivity.frameCache.clear()
                PlayAudioActivity.frameCache.addAll(temp)
            }
        }
    }

    /**
     * Type values passed at construction. The merge screen has no constant and is reached by any
     * other value.
     */
    companion object {
        private const val AUDIO_BGM = 0
        private const val AUDIO_COMPRESS = 1
        private const val BASE_COMPARE = 2
        private const val BASE_COMPARE_2 = 3
        private const val CHANGE_SPEED = 4
        private const val CHANGE_SPEED_2 = 5
        private const val DENOISE_COMPARE = 6
        private const val DIVIDE_AUDIO = 7
        private const val EDIT_MAIN = 8
    }
}
