/*
 * Runs WebRTC noise suppression from convertedFile straight to outputPath using the given mode.
 * After processing it logs the time elapsed since startTime, deletes the file the ref currently
 * points to and calls onComplete. There is no FFmpeg step, so the output keeps whatever format
 * WebRTC writes.
 */
package app.audio.task

import com.symevik.webrtc.ns.WebRTCNoiseSuppression
import com.dream.era.common.utils.IOUtils
import com.dream.era.media.listener.IProcessListener
import com.dream.era.common.utils.Logger
import java.io.File
import kotlin.jvm.internal.Ref

class WebRtcDenoiseTask2(
    val convertedFile: File,
    val outputPath: String,
    val mode: Int,
    val startTime: Long,
    val inWav: Ref.ObjectRef<String>,
    val listener: IProcessListener,
) : Runnable {
    override fun run() {
        val file = convertedFile
        val output = outputPath
        val wavRef = inWav
        val processListener = listener
        WebRTCNoiseSuppression.process(file.absolutePath, output, mode)
        Logger.i("AudioEditSDK", "denoiseWithWebRtc() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
        // Only the ref's file is deleted here; this task does not remove convertedFile.
        IOUtils.deleteFile(wavRef.element)
        processListener.onComplete()
    }
}
