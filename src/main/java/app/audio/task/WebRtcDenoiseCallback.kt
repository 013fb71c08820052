package app.audio.task

import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Final stage of WebRtcDenoiseV2Task: the denoised WAV (outWav) has been encoded to format. The
 * decoded WAV in inWav and outWav are deleted before the listener is told, on both outcomes.
 */
class WebRtcDenoiseCallback(
    private val format: AudioFormat,
    private val inWav: Ref.ObjectRef<String>,
    private val outWav: String,
    private val listener: IProcessListener,
    private val startTime: Long,
) : IFfmpegCallback {
    override fun onProgress(progress: Long) {}

    override fun onError(msg: String?, time: Long, code: Int, e: Exception?) {
        Logger.d("AudioEditSDK", "处理完后，转 audioFormat失败")
        IOUtils.deleteFile(inWav.element)
        IOUtils.deleteFile(outWav)
        listener.onError(code, "$msg; handle error: to ${format.getExtension(true)}")
    }

    override fun onSuccess(file: File?) {
        Logger.d("AudioEditSDK", "处理完后，转 ${format.getExtension(true)} 成功")
        IOUtils.deleteFile(inWav.element)
        IOUtils.deleteFile(outWav)
        listener.onComplete()
        Logger.d("AudioEditSDK", "denoiseWithWebRtc() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
    }
}
