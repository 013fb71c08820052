/*
 * Runs one audio job on whichever thread executes it, with the mode choosing the work. Modes 0 and
 * 1 pass the String source straight to AudioEditSDK.denoiseWithRnnoiseTask. Any other mode treats
 * the source as a WAV File. It converts that file to raw PCM, denoises the PCM with RNNoise and
 * wraps the result back into a WAV at the destination, then deletes both PCM temporaries and
 * notifies the listener. The File constructor always sets mode 2; the String constructor uses the
 * mode it is given.
 */
package app.audio.task

import com.dream.era.common.utils.IOUtils
import com.dream.era.media.listener.IProcessListener
import com.dream.era.media.recorder.wav.WavUtils
import com.dream.era.media.rnnoise.RNNoiseSDK
import com.dream.era.media.utils.AudioUtils
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.editor.AudioEditSDK
import java.io.File

class AudioProcessTask : Runnable {
    val mode: Int
    val path: String
    /**
     * Typed Any because its real type depends on the constructor: String for modes 0 and 1, File
     * for the rest. The casts in run throw ClassCastException if a String-built task carries a
     * mode other than 0 or 1.
     */
    val source: Any
    val sampleRate: Int
    val channels: Int
    val startTime: Long
    val listener: IProcessListener

    constructor(
        source: File,
        destinationPath: String,
        sampleRate: Int,
        channels: Int,
        startTime: Long,
        listener: IProcessListener,
    ) {
        mode = 2
        this.source = source
        path = destinationPath
        this.sampleRate = sampleRate
        this.channels = channels
        this.startTime = startTime
        this.listener = listener
    }

    constructor(
        path: String,
        source: String,
        sampleRate: Int,
        channels: Int,
        startTime: Long,
        listener: IProcessListener,
        mode: Int,
    ) {
        this.mode = mode
        this.path = path
        this.source = source
        this.sampleRate = sampleRate
        this.channels = channels
        this.startTime = startTime
        this.listener = listener
    }

    override fun run() {
        when (mode) {
            0 -> AudioEditSDK.denoiseWithRnnoiseTask(source as String, path, sampleRate, channels, startTime, listener)
            1 -> AudioEditSDK.denoiseWithRnnoiseTask(source as String, path, sampleRate, channels, startTime, listener)
            else -> {
                val file = source as File
                val outputPath = path
                val processListener = listener
                // The first temporary path comes from the source WAV's path and the second from
                // the first, so the two PCM files get separate names.
                val inPcm = IOUtils.getUniquePath(file.absolutePath)
                WavUtils.convertWavToPcm(file.absolutePath, inPcm)
                val outPcm = IOUtils.getUniquePath(inPcm)
                RNNoiseSDK.denoise(inPcm, outPcm)
                AudioUtils.convertPcmToWav(outPcm, outputPath, sampleRate, channels)
                // These deletes and onComplete come after the conversions, so they run only if
                // every earlier step returns normally.
                IOUtils.deleteFile(inPcm)
                IOUtils.deleteFile(outPcm)
                // Elapsed time counts from the caller's startTime, so it includes any wait before
                // run started.
                Logger.i("AudioEditSDK", "denoiseWithRnnoise() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
                processListener.onComplete()
            }
        }
    }
}
