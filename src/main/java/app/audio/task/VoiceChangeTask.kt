/*
 * Changes the pitch of audio by a number of semitones. Modes 0 and 1 hand a String input to
 * AudioEditSDK's changeVoiceV2Task and changeVoiceOutWavV2Task respectively. Any other mode, which
 * the Ref constructor always sets to 2, runs SoundTouch directly. It reads the WAV whose path the
 * ref holds, writes the shifted audio to outputPath, deletes the input file and then calls
 * onComplete.
 */
package app.audio.task

import com.dream.era.common.utils.IOUtils
import com.dream.era.media.listener.IProcessListener
import com.dream.era.common.utils.Logger
import com.hugh.sound.SoundTouch
import com.garlerix.screen.record.editor.AudioEditSDK
import java.io.Serializable
import kotlin.jvm.internal.Ref

class VoiceChangeTask : Runnable {
    val mode: Int
    val pitch: Float
    val outputPath: String
    /**
     * Declared Serializable because it holds either a String or a Ref.ObjectRef<String>, and both
     * implement it. The mode decides which cast run applies.
     */
    val input: Serializable
    val startTime: Long
    val listener: IProcessListener

    constructor(
        pitch: Float,
        outputPath: String,
        input: String,
        startTime: Long,
        listener: IProcessListener,
        mode: Int,
    ) {
        this.mode = mode
        this.pitch = pitch
        this.outputPath = outputPath
        this.input = input
        this.startTime = startTime
        this.listener = listener
    }

    constructor(
        pitch: Float,
        inWav: Ref.ObjectRef<String>,
        outputPath: String,
        startTime: Long,
        listener: IProcessListener,
    ) {
        mode = 2
        this.pitch = pitch
        input = inWav
        this.outputPath = outputPath
        this.startTime = startTime
        this.listener = listener
    }

    override fun run() {
        when (mode) {
            0 -> AudioEditSDK.changeVoiceV2Task(pitch, input as String, outputPath, startTime, listener)
            1 -> AudioEditSDK.changeVoiceOutWavV2Task(pitch, input as String, outputPath, startTime, listener)
            else -> {
                val ref = input as Ref.ObjectRef<String>
                val output = outputPath
                val processListener = listener
                val me = SoundTouch()
                // Pitch is in semitones: 12 raises the voice an octave and -12 lowers it one.
                me.setPitchSemiTones(pitch)
                me.processFile(ref.element, output)
                // The SoundTouch instance is closed as soon as the output is written, before
                // cleanup and the listener run.
                me.close()
                val currentTimeMillis = System.currentTimeMillis()
                val start = startTime
                Logger.i("AudioEditSDK", "changeVoice() 变声处理完成，耗时: ${currentTimeMillis - start}")
                // The ref's file is consumed here: it is the SoundTouch input and is removed once
                // the shifted copy exists.
                IOUtils.deleteFile(ref.element)
                processListener.onComplete()
                // This log follows onComplete, so its time includes the listener's own work as
                // well as the deletion.
                Logger.i("AudioEditSDK", "changeVoice() 处理完成，耗时: ${System.currentTimeMillis() - start}")
            }
        }
    }
}
