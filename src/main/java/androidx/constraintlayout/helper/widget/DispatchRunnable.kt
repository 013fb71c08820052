/*
 * Runs one of many unrelated jobs picked by the integer taskType, and each job casts the untyped
 * target to the object it works on. Types 2 and 3 run a blocking capture loop for an Mp3Recorder
 * or a WavRecorder. When both inputs exist the loop mixes them; otherwise it hands the one
 * available input to the recorder's single-input method. Each captured buffer is also posted
 * through the recorder's mainHandler as a KindDispatchRunnable. Other types delete old edit temp
 * files, drop cache map entries, push player positions into editing screens, run a playback timer,
 * report a network failure or close a screen. The caller must pair taskType with the matching
 * target type, because every branch casts without checking.
 */
package androidx.constraintlayout.helper.widget

import android.content.Context
import android.widget.Toast
import androidx.constraintlayout.motion.widget.KindDispatchRunnable
import androidx.room.InvalidationTracker
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.FileUtils
import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.media.fftlib.ByteUtils
import com.dream.era.media.recorder.AudioRecordManager
import com.dream.era.media.recorder.AudioRecordUtils
import com.dream.era.media.recorder.Mp3Recorder
import com.dream.era.media.recorder.RecorderFinishListener
import com.dream.era.media.recorder.WavRecorder
import com.dream.era.media.recorder.mp3.Mp3EncodeThread
import com.garlerix.screen.record.feature.cache.ClearCacheManager
import com.garlerix.screen.record.player.PlayAudioService
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.ui.AudioBackgroundMusicActivity
import com.garlerix.screen.record.ui.AudioCompressActivity
import com.garlerix.screen.record.ui.BaseCompareActivity
import com.garlerix.screen.record.ui.BaseCompareActivity2
import com.garlerix.screen.record.ui.ChangeSpeedActivity
import com.garlerix.screen.record.ui.ChangeSpeedActivity2
import com.garlerix.screen.record.ui.DenoiseCompareActivity
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity
import com.garlerix.screen.record.ui.MergeAudioActivity
import com.garlerix.screen.record.ui.PlayAudioActivity
import com.garlerix.screen.record.ui.RecordingToTextActivity
import com.garlerix.screen.record.ui.SelectVideoHandleActivity
import com.garlerix.screen.record.ui.dialog.GuideFloatPermissionDialog
import com.garlerix.screen.record.utils.AudioFileUtil
import com.garlerix.sound.record.R
import java.io.Closeable
import java.io.FileOutputStream
import java.util.Arrays

/**
 * Both constructor values are fixed at creation, so one instance always runs the same job. A
 * target whose type does not match the branch, or a null target, makes the cast in that branch
 * throw. Only a few branches catch that throw.
 */
class DispatchRunnable(@JvmField val taskType: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        // Any taskType not listed below, including 0 or a negative number, falls to the else
        // branch and is treated as a GuideFloatPermissionDialog.
        when (taskType) {
            // Room's own InvalidationTracker reset (its fields are private to Room); room-runtime
            // runs it itself and app code never passes 1.
            1 -> {}

            2 -> {
                val recorder = target as Mp3Recorder
                val micRecord = recorder.leftRecord
                // The mix path needs both leftRecord and rightRecord. With only one of them, the
                // else branch below records from that one alone.
                if (micRecord != null && recorder.rightRecord != null) {
                    // Missing config falls back to 100 for both volumes and 1 for the channel
                    // multiple, so scaleVolume gets 100 and the inner buffer is the same size as
                    // the mic buffer.
                    val micVolume = recorder.config?.getMicVolumePercent() ?: 100
                    val innerRecord = recorder.rightRecord!!
                    val innerVolume = recorder.config?.getMicGainPercent() ?: 100
                    val multiple = recorder.config?.getChannelCount() ?: 1
                    // The lock is held for the whole capture loop. Any other code that
                    // synchronizes on this recorder waits until recording becomes false and the
                    // loop ends.
                    synchronized(recorder) {
                        // A second start while a capture is running only logs and returns, so two
                        // loops never read from the same inputs.
                        if (recorder.recording) {
                            Logger.d("Mp3Recorder",
                                    "doDoubleRecording() \u5df2\u7ecf\u5728\u5f55\u5236\u4e2d\uff0creturn")
                        } else {
                            try {
                                Logger.d("Mp3Recorder",
                                        "doDoubleRecording() called; \u5f00\u59cb\u5f55\u5236; volume1 = " + micVolume
                                                + ", volume2 = " + innerVolume)
                                // The encode thread is started before either input, so it is ready
                                // to take buffers as soon as the loop queues them.
                                recorder.encodeThread?.start()
                                micRecord.startRecording()
                                innerRecord.startRecording()
                                // Only the mic's recordingState is checked. Any state other than 3
                                // releases the recorder and reports error 120 before the flag is
                                // set or onStart is called.
                                if (micRecord.recordingState != 3) {
                                    recorder.release()
                                    recorder.onMp3Error(120, "mic_start_error")
                                } else {
                                    val bufferSize = recorder.bufferSize
                                    val micBuffer = ShortArray(bufferSize)
                                    // The inner buffer is one channel-multiple smaller. For
                                    // example, bufferSize 4096 with multiple 2 gives innerSize
                                    // 2048, so both reads cover the same span of time.
                                    val innerSize = bufferSize / multiple
                                    val innerBuffer = ShortArray(innerSize)
                                    val mixBuffer = ShortArray(bufferSize)
                                    recorder.listener?.onStart()
                                    recorder.startTime = System.currentTimeMillis()
                                    recorder.recording = true
                                    // Both silence timers are reset at each start, so silence
                                    // measured in an earlier session does not carry into this one.
                                    AudioRecordUtils.micSilenceStartMs = 0L
                                    AudioRecordUtils.innerSilenceStartMs = 0L
                                    // The loop runs until recorder.recording turns false. Each
                                    // read blocks on the inputs, so this runs on the calling
                                    // thread until the recording stops.
                                    while (recorder.recording) {
                                        val read = micRecord.read(micBuffer, 0, bufferSize)
                                        val innerRead = innerRecord.read(innerBuffer, 0, innerSize)
                                        // A negative count from either read ends the loop through
                                        // the catch below, which releases the recorder and reports
                                        // error 120.
                                        if (read < 0 || innerRead < 0) {
                                            throw IllegalStateException("AudioRecord read error: $read, $innerRead")
                                        }
                                        // Each input is checked on its own, and a positive decibel
                                        // value from either one is sent to
                                        // AudioRecordManager.notifyMute.
                                        val micDecibel = AudioRecordUtils.checkMicMute2(micBuffer)
                                        val innerDecibel = AudioRecordUtils.checkInnerMute2(innerBuffer)
                                        if (micDecibel > 0) {
                                            AudioRecordManager.notifyMute(micDecibel)
                                        }
                                        if (innerDecibel > 0) {
                                            AudioRecordManager.notifyMute(innerDecibel)
                                        }
                                        // The volumes are applied before mixing, so each input
                                        // keeps its own level in the mixed result.
                                        AudioRecordUtils.scaleVolume(micBuffer, micVolume)
                                        AudioRecordUtils.scaleVolume(innerBuffer, innerVolume)
                                        // The valid length is the larger of the two spans. For
                                        // example, read 4096 and innerRead 2048 with multiple 2
                                        // gives max(4096, 4096) = 4096 samples.
                                        val size = Math.max(read, innerRead * multiple)
                                        // mic and inner audio are mixed into one stream before encoding
                                        val mixed = AudioRecordUtils.mixBuffers(micBuffer, read, innerBuffer, innerRead, multiple)
                                        // The encoder gets the mixed samples together with their
                                        // valid length, so samples beyond size are not encoded.
                                        recorder.encodeThread?.addChangeBuffer(Mp3EncodeThread.ChangeBuffer(mixed, size))
                                        val bytes = ByteUtils.toBytes(mixed)
                                        Logger.d("Mp3Recorder", "notifyData() called;")
                                        // The same mixed samples, as bytes, are posted to the main
                                        // handler with task type 5 for each buffer read.
                                        recorder.mainHandler.post(KindDispatchRunnable(5, recorder, bytes))
                                    }
                                    // Both inputs are stopped only on a normal loop exit. After
                                    // that, stopSafe gets a RecorderFinishListener built with the
                                    // recorder and 1.
                                    micRecord.stop()
                                    innerRecord.stop()
                                    Logger.d("Mp3Recorder",
                                            "doDoubleRecording() \u5f55\u5236\u72b6\u6001\u6539\u53d8\uff0c\u505c\u6b62\u5f55\u5236")
                                    recorder.encodeThread?.stopSafe(RecorderFinishListener(recorder, 1))
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                recorder.release()
                                recorder.onMp3Error(120, "other except: " + e.localizedMessage)
                            }
                        }
                    }
                } else {
                    // Single-input setup: a mic alone uses getMicVolumePercent with multiple 1. An
                    // inner input alone uses getMicGainPercent and the configured channel count.
                    var volume = 100
                    var multiple = 1
                    var record = micRecord
                    if (record != null) {
                        volume = recorder.config?.getMicVolumePercent() ?: 100
                    } else {
                        record = recorder.rightRecord
                        // With neither input present, the recorder is released, error 110 is
                        // reported, and run returns without recording.
                        if (record == null) {
                            Logger.d("Mp3Recorder", "doRecording() \u5f02\u5e38\uff0crecord \u4e3a\u7a7a\u4e86")
                            recorder.release()
                            recorder.onMp3Error(110, "audioRecord is null")
                            return
                        }
                        volume = recorder.config?.getMicGainPercent() ?: 100
                        multiple = recorder.config?.getChannelCount() ?: 1
                    }
                    recorder.doSingleRecording(record, volume, multiple)
                }
            }

            // Same flow as type 2, but the WavRecorder writes the mixed samples straight to its
            // output file instead of using an encode thread.
            3 -> {
                val recorder = target as WavRecorder
                val micRecord = recorder.leftRecord
                if (micRecord != null && recorder.rightRecord != null) {
                    val micVolume = recorder.config?.getMicVolumePercent() ?: 100
                    val innerRecord = recorder.rightRecord!!
                    val innerVolume = recorder.config?.getMicGainPercent() ?: 100
                    val multiple = recorder.config?.getChannelCount() ?: 1
                    synchronized(recorder) {
                        if (recorder.recording) {
                            Logger.d("WavRecorder",
                                    "doDoubleRecording() \u5df2\u7ecf\u5728\u5f55\u5236\u4e2d\uff0creturn")
                        } else {
                            // The stream is declared outside the try so the finally block can
                            // close it on every exit path, including a failed start or a read
                            // error.
                            var stream: FileOutputStream? = null
                            try {
                                Logger.d("WavRecorder",
                                        "doDoubleRecording() called; \u5f00\u59cb\u5f55\u5236; volume1 = " + micVolume
                                                + ", volume2 = " + innerVolume)
                                micRecord.startRecording()
                                innerRecord.startRecording()
                                if (micRecord.recordingState != 3) {
                                    recorder.release()
                                    recorder.onMp3Error(120, "mic_start_error")
                                } else {
                                    val bufferSize = recorder.bufferSize
                                    val micBuffer = ShortArray(bufferSize)
                                    val innerSize = bufferSize / multiple
                                    val innerBuffer = ShortArray(innerSize)
                                    val mixBuffer = ShortArray(bufferSize)
                                    // The file is opened only after the mic start check passes, so
                                    // a failed start does not create or truncate the output file.
                                    stream = FileOutputStream(recorder.outputFile?.absoluteFile)
                                    recorder.listener?.onStart()
                                    recorder.startTime = System.currentTimeMillis()
                                    recorder.recording = true
                                    AudioRecordUtils.micSilenceStartMs = 0L
                                    AudioRecordUtils.innerSilenceStartMs = 0L
                                    while (recorder.recording) {
                                        val read = micRecord.read(micBuffer, 0, bufferSize)
                                        // Unlike type 2, this loop does not check the read counts
                                        // before using them.
                                        val innerRead = innerRecord.read(innerBuffer, 0, innerSize)
                                        val micDecibel = AudioRecordUtils.checkMicMute2(micBuffer)
                                        val innerDecibel = AudioRecordUtils.checkInnerMute2(innerBuffer)
                                        if (micDecibel > 0) {
                                            AudioRecordManager.notifyMute(micDecibel)
                                        }
                                        if (innerDecibel > 0) {
                                            AudioRecordManager.notifyMute(innerDecibel)
                                        }
                                        AudioRecordUtils.scaleVolume(micBuffer, micVolume)
                                        AudioRecordUtils.scaleVolume(innerBuffer, innerVolume)
                                        val size = Math.max(read, innerRead * multiple)
                                        // mic and inner audio are mixed into one stream before writing
                                        val mixed = AudioRecordUtils.mixBuffers(micBuffer, read, innerBuffer, innerRead, multiple)
                                        // Two bytes are written per sample. For example, size 4096
                                        // writes 8192 bytes, and the flush after each buffer
                                        // pushes the bytes out to the file.
                                        stream.write(FileUtils.shortsToBytes(mixed), 0, size * 2)
                                        stream.flush()
                                        val bytes = ByteUtils.toBytes(mixed)
                                        Logger.d("WavRecorder", "notifyData() called;")
                                        recorder.mainHandler.post(KindDispatchRunnable(6, recorder, bytes))
                                    }
                                    micRecord.stop()
                                    innerRecord.stop()
                                    Logger.d("WavRecorder",
                                            "doDoubleRecording() \u5f55\u5236\u72b6\u6001\u6539\u53d8\uff0c\u505c\u6b62\u5f55\u5236")
                                    // On a normal stop, the recorder is released before
                                    // listener.onStop, so the listener runs after the inputs have
                                    // been released.
                                    recorder.release()
                                    recorder.listener?.onStop()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                recorder.release()
                                recorder.onMp3Error(120, "other except: " + e.localizedMessage)
                            } finally {
                                // A failure while closing is only printed, so it cannot replace
                                // the result of the recording.
                                try {
                                    stream?.close()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                } else {
                    // Picks the input in the same way as type 2, but hands it to
                    // doSingleRecording3.
                    var volume = 100
                    var multiple = 1
                    var record = micRecord
                    if (record != null) {
                        volume = recorder.config?.getMicVolumePercent() ?: 100
                    } else {
                        record = recorder.rightRecord
                        if (record == null) {
                            Logger.d("WavRecorder", "start() \u5f02\u5e38\uff0crecord \u4e3a\u7a7a\u4e86")
                            recorder.release()
                            recorder.onMp3Error(110, "audioRecord is null")
                            return
                        }
                        volume = recorder.config?.getMicGainPercent() ?: 100
                        multiple = recorder.config?.getChannelCount() ?: 1
                    }
                    recorder.doSingleRecording3(record, volume, multiple)
                }
            }

            // Removes old files from the edit temp directory of the given Context.
            4 -> handleTempFile(target as Context)

            5 -> {
                @Suppress("UNCHECKED_CAST")
                val removeList = target as ArrayList<String>

                // Each path found in cachePathMap is removed and the cache is saved right away, so
                // one save happens per removed path. Paths not in the map, or repeated paths
                // already removed, are skipped.
                for (temp in removeList) {
                    if (ClearCacheManager.cachePathMap.containsKey(temp)) {
                        ClearCacheManager.cachePathMap.remove(temp)
                        Logger.d("ClearCacheManager", "\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u8fdb\u884c\u79fb\u9664\uff1bpath: " + temp)
                        ClearCacheManager.saveCache()
                    }
                }
            }

            6 -> {
                // Pushes the service's full playback state to its listener. With no listener
                // nothing happens, and with no mediaPlayer the position sent is 0.
                val playAudioService = target as PlayAudioService
                val listener = playAudioService.listener
                if (listener != null) {
                    listener.onStatusChanged(playAudioService.playerStatus, playAudioService.mediaPlayer?.currentPosition ?: 0, playAudioService.playerParams, playAudioService.mediaPlayer, playAudioService.videoList, playAudioService.curVideoInfo, playAudioService.curAudioPosition)
                }
            }

            7 -> {
                // Types 7 to 12 each read the current player position and pass it to the
                // activity's sync method. Any throw is printed and swallowed, so run still returns
                // normally.
                val backgroundMusicActivity = target as AudioBackgroundMusicActivity

                try {
                    backgroundMusicActivity.offsetPosition2(backgroundMusicActivity.originPlayer.currentPosition.toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            8 -> {
                val compressActivity = target as AudioCompressActivity

                try {
                    compressActivity.updatePlayPosition(compressActivity.mediaPlayer.currentPosition.toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            9 -> {
                val baseCompareActivity = target as BaseCompareActivity

                try {
                    // Here the position comes from the static
                    // BaseCompareActivity.getPlayerPosition for the denoise player, not from a
                    // mediaPlayer field.
                    baseCompareActivity.offsetPosition(BaseCompareActivity.getPlayerPosition(baseCompareActivity.denoisePlayer).toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            10 -> {
                val baseCompareActivity2 = target as BaseCompareActivity2

                try {
                    baseCompareActivity2.offsetPosition(BaseCompareActivity2.getPlayerPosition(baseCompareActivity2.denoisePlayer))
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            11 -> {
                val changeSpeedActivity = target as ChangeSpeedActivity

                try {
                    changeSpeedActivity.syncWavePosition(changeSpeedActivity.mediaPlayer.currentPosition.toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            12 -> {
                val changeSpeedActivity2 = target as ChangeSpeedActivity2

                try {
                    changeSpeedActivity2.offsetPosition(changeSpeedActivity2.mediaPlayer.currentPosition.toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            13 -> {
                val denoiseCompareActivity = target as DenoiseCompareActivity
                // The origin player's position is the reference that both wave views are checked
                // against.
                val position = denoiseCompareActivity.originPlayer.currentPosition.toLong()
                val message: String
                // When the wave views are not ready, or the seek bar is being dragged, only a log
                // message is written and no sync happens.
                if (!denoiseCompareActivity.waveViewReady) {
                    message = "offsetPosition() \u6ca1\u521d\u59cb\u5316\u5b8c\u6210\uff0creturn"
                } else {
                    if (!denoiseCompareActivity.seekBarTracking) {
                        // checks run at most every 500 ms
                        if (System.currentTimeMillis() - denoiseCompareActivity.savedPosition < 500L) {
                            return
                        }
                        // savedPosition advances only when a check really runs. Calls while
                        // uninitialized or while the seek bar is being dragged do not reset the
                        // 500 ms window.
                        denoiseCompareActivity.savedPosition = System.currentTimeMillis()
                        val originWaveView = denoiseCompareActivity.originWaveView!!
                        // The wave views are left alone only if the origin view is playing within
                        // 500 ms of the player and both views agree on playing state within 500 ms
                        // of each other. For example, player 10,000, origin view 10,300 and
                        // denoise view 10,900 differ by 600, so a resync happens.
                        if (originWaveView.isPlaying()
                                && Math.abs(denoiseCompareActivity.originWaveView!!.getCurrentPosition() - position) <= 500L) {
                            val playing = denoiseCompareActivity.originWaveView!!.isPlaying()
                            if (playing == denoiseCompareActivity.denoiseWaveView!!.isPlaying()) {
                                val wavePosition = denoiseCompareActivity.originWaveView!!.getCurrentPosition()
                                if (Math.abs(denoiseCompareActivity.denoiseWaveView!!.getCurrentPosition() - wavePosition) <= 500L) {
                                    return
                                }
                            }
                        }
                        val wavePosition = denoiseCompareActivity.originWaveView!!.getCurrentPosition()
                        Logger.d("DenoiseCompareActivity",
                                "offsetPosition() \u6ce2\u5f62\u56fe\u6ca1\u6709\u64ad\u653e\uff0c\u6216\u65f6\u95f4\u4f4d\u7f6e\u5dee\u5927\u4e8e\u9608\u503c\uff0c\u8fdb\u884c\u64ad\u653e curPosition = "
                                        + position + "\uff0c waveView = " + wavePosition)
                        // A resync pauses the views, moves them to the player position, and
                        // resumes them only if the denoise player is playing.
                        denoiseCompareActivity.pauseWaveView()
                        denoiseCompareActivity.setWaveViewPosition(position)
                        if (denoiseCompareActivity.denoisePlayer.isPlaying) {
                            denoiseCompareActivity.playWaveView()
                        }
                        return
                    }
                    message = "offsetPosition() \u4e3a\u62d6\u52a8 seekBar\u8fc7\u7a0b\u4e2d\uff0c\u624b\u52a8\u6682\u505c\u7684\uff0c\u4e0d\u7528\u6821\u9a8c return"
                }
                Logger.d("DenoiseCompareActivity", message)
            }

            14 -> {
                val divideActivity = target as DivideAudioActivity

                try {
                    // The position stays 0 when the player is not prepared or reading it throws,
                    // so the block layout and offsetPosition then get 0.
                    var curPosition2 = 0
                    if (divideActivity.playerPrepared) {
                        try {
                            curPosition2 = divideActivity.mediaPlayer.currentPosition
                        } catch (tr2: Throwable) {
                            tr2.printStackTrace()
                        }
                    }

                    val position5 = curPosition2.toLong()
                    // curTime on the block layout is set before offsetPosition runs, and only when
                    // blockLayout is not null.
                    divideActivity.blockLayout?.curTime = position5

                    divideActivity.offsetPosition(position5)
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            15 -> {
                val editAudioActivity = target as EditAudioActivity
                val audioOutputPath = editAudioActivity.filePath

                // Only a filePath ending in ".mp3" goes to cutAudioByExtractor. The check is
                // case-sensitive, so ".MP3" or a null path goes to cutAudio.
                if (audioOutputPath != null && audioOutputPath.endsWith(".mp3")) {
                    editAudioActivity.cutAudioByExtractor()
                } else {
                    editAudioActivity.cutAudio()
                }
            }

            16 -> {
                val mergeAudioActivity = target as MergeAudioActivity

                try {
                    // Same pattern as type 14: position 0 is used when the player is not prepared
                    // or reading it throws.
                    var curPosition = 0
                    if (mergeAudioActivity.prepared) {
                        try {
                            curPosition = mergeAudioActivity.mediaPlayer.currentPosition
                        } catch (tr: Throwable) {
                            tr.printStackTrace()
                        }
                    }
                    mergeAudioActivity.offsetPosition(curPosition.toLong())
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            17 -> {
                val playAudioActivity = target as PlayAudioActivity

                try {
                    // lastSyncTime holds the timer's end time. For example, an end 60,000 ms ahead
                    // shows 60,000 formatted, and a result of zero or less stops the timer.
                    val remain = PlayerManager.lastSyncTime - System.currentTimeMillis()
                    if (remain > 0L) {
                        playAudioActivity.timerDurationText?.setText(DateUtils.formatDuration(remain))
                    } else {
                        // On expiry, playback is paused, the pending syncTask is removed from the
                        // main handler, and lastSyncTime is cleared. Then the timer button and
                        // label are reset and timerTask is stopped.
                        PlayerManager.pausePlay()
                        PlayerManager.mainHandler.removeCallbacks(PlayerManager.syncTask)
                        PlayerManager.lastSyncTime = 0L

                        playAudioActivity.timerButton?.setSelected(false)

                        playAudioActivity.timerButton?.setImageDrawable(UIUtils.getDrawable(R.drawable.ic_timer_play_normal2))

                        playAudioActivity.timerDurationText?.setText(UIUtils.getString(R.string.timed_play))

                        playAudioActivity.timerTask?.stop()
                    }
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }

            18 -> {
                val ac = target as RecordingToTextActivity
                // The same network_error string is shown in a short toast and passed to
                // handleFailure.
                val errorStr = UIUtils.getString(R.string.network_error)
                XBToast.makeToast(ac, Toast.LENGTH_SHORT, errorStr).show()
                RecordingToTextActivity.handleFailure(ac, errorStr)
            }

            19 -> {
                val activity = target as SelectVideoHandleActivity
                // Hides the activity's controls by passing false.
                activity.setControlsVisible(false)
            }

            else -> {
                val dialog = target as GuideFloatPermissionDialog
                dialog.finish()
            }
        }
    }

    /**
     * Looks only at the direct children of the edit temp directory. listFiles gives null when the
     * directory is missing or cannot be listed, and then nothing is done.
     */
    private fun handleTempFile(context: Context) {
        try {
            val children = AudioFileUtil.getEditTempDir(context).listFiles()
            if (children != null) {
                for (child in children) {
                    if (child == null) {
                        continue
                    }

                    // Each child has its own try, so a failure on one file does not stop the check
                    // of the rest.
                    try {
                        val curTime = System.currentTimeMillis()
                        val lastModifiedTime = child.lastModified()
                        // lastModified returns 0 for a file that has vanished, which makes the
                        // interval large enough to pass the age check.
                        val interval = curTime - lastModifiedTime

                        // temp files older than seven days are deleted
                        if (interval > 1000L * 60 * 60 * 24 * 7) {
                            Logger.d("EditTempFileHelper", "handleTempFile() \u6267\u884c\u5220\u9664\uff1afile = " + child.absolutePath)
                            IOUtils.deleteFile(child.absolutePath)
                        }
                    } catch (tr: Throwable) {
                        tr.printStackTrace()
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
