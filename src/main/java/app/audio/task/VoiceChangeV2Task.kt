/*
 * Pitch-shifts the WAV whose path the ref holds, then re-encodes the result into the requested
 * format. SoundTouch writes the shifted audio to inputPath. FFmpeg then reads that intermediate
 * file and writes outputPath. Cleanup and completion are left to ChangeVoiceV2ResultCallback,
 * which receives both the ref's path and the intermediate path.
 */
package app.audio.task

import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.dream.era.common.utils.Logger
import com.hugh.sound.SoundTouch
import java.io.File
import kotlin.jvm.internal.Ref

class VoiceChangeV2Task(
    val pitch: Float,
    val inWav: Ref.ObjectRef<String>,
    val inputPath: String,
    val startTime: Long,
    val outputPath: String,
    val format: AudioFormat,
    val listener: IProcessListener,
) : Runnable {
    override fun run() {
        val me = SoundTouch()
        me.setPitchSemiTones(pitch)
        // Despite its name, inputPath is where SoundTouch writes its output. That file becomes
        // FFmpeg's input below.
        me.processFile(inWav.element, inputPath)
        me.close()
        Logger.i("AudioEditSDK", "changeVoice() 变声处理完成，耗时: ${System.currentTimeMillis() - startTime}")
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(inputPath)
        sdk.outputFile = File(outputPath)
        sdk.audioFormat = format
        sdk.callback = AudioEditSDK.ChangeVoiceV2ResultCallback(format, inWav.element, inputPath, listener, startTime)
        sdk.convert()
    }
}
