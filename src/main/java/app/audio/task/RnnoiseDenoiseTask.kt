/*
 * Denoises a WAV with RNNoise and then re-encodes the result into the requested AudioFormat
 * through the FFmpeg singleton. Data flows WAV to PCM, to denoised PCM, to an intermediate WAV,
 * and finally to outputPath. This task neither deletes temporaries nor calls the listener.
 * Instead, DenoiseWithRnnoiseResultCallback receives the listener, the start time and every
 * intermediate path, along with the path held in inWav.
 */
package app.audio.task

import com.dream.era.common.utils.IOUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import com.dream.era.media.recorder.wav.WavUtils
import com.dream.era.media.rnnoise.RNNoiseSDK
import com.dream.era.media.utils.AudioUtils
import java.io.File
import kotlin.jvm.internal.Ref

class RnnoiseDenoiseTask(
    val convertedFile: File,
    val channels: Int,
    val sampleRate: Int,
    val outputPath: String,
    val format: AudioFormat,
    val listener: IProcessListener,
    val startTime: Long,
    val inWav: Ref.ObjectRef<String>,
) : Runnable {
    override fun run() {
        val start = startTime
        val file = convertedFile
        val output = outputPath
        val audioFormat = format
        val processListener = listener
        val wavRef = inWav
        val inPcm = IOUtils.getUniquePath(file.absolutePath)
        WavUtils.convertWavToPcm(file.absolutePath, inPcm)
        val outPcm = IOUtils.getUniquePath(inPcm)
        RNNoiseSDK.denoise(inPcm, outPcm)
        val outWav = IOUtils.getUniquePath(outPcm)
        // The denoised PCM is headerless, so it is given a WAV header with the caller's sampleRate
        // and channels before FFmpeg reads it.
        AudioUtils.convertPcmToWav(outPcm, outWav, sampleRate, channels)
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(outWav)
        sdk.outputFile = File(output)
        sdk.audioFormat = audioFormat
        // wavRef.element is read when the task runs, not when it is built, so the callback gets
        // whatever path the ref holds at that moment.
        sdk.callback = AudioEditSDK.DenoiseWithRnnoiseResultCallback(audioFormat, processListener, start, inPcm, outPcm, wavRef.element, outWav)
        // convert takes no arguments, so its input, output, format and callback all come from the
        // properties set just above.
        sdk.convert()
    }
}
