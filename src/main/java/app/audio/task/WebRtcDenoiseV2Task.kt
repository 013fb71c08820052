/*
 * Denoises convertedFile with WebRTC noise suppression into a temporary WAV, then has the FFmpeg
 * singleton re-encode that file into the requested format at outputPath. This task never calls the
 * listener. DenoiseWithWebRtcResultCallback receives the listener and start time along with both
 * the ref's path and the temporary path, so it can clean up and report.
 */
package app.audio.task

import com.symevik.webrtc.ns.WebRTCNoiseSuppression
import com.dream.era.common.utils.IOUtils
import com.dream.era.media.ffmpeg.XBFfmpegSDK
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import com.garlerix.screen.record.editor.AudioEditSDK
import java.io.File
import kotlin.jvm.internal.Ref

class WebRtcDenoiseV2Task(
    val convertedFile: File,
    val mode: Int,
    val outputPath: String,
    val format: AudioFormat,
    val inWav: Ref.ObjectRef<String>,
    val listener: IProcessListener,
    val startTime: Long,
) : Runnable {
    override fun run() {
        val start = startTime
        val file = convertedFile
        val output = outputPath
        val audioFormat = format
        val wavRef = inWav
        val processListener = listener
        // The temporary path is derived from convertedFile's path, so the denoised copy sits next
        // to the original without overwriting it.
        val denoisedWav = IOUtils.getUniquePath(file.absolutePath)
        WebRTCNoiseSuppression.process(file.absolutePath, denoisedWav, mode)
        val sdk = XBFfmpegSDK.getInstance()
        sdk.inputFile = File(denoisedWav)
        sdk.outputFile = File(output)
        sdk.audioFormat = audioFormat
        // The ref is read now, at run time, so the callback sees the path it holds when the task
        // executes.
        sdk.callback = AudioEditSDK.DenoiseWithWebRtcResultCallback(audioFormat, wavRef.element, denoisedWav, processListener, start)
        sdk.convert()
    }
}
