package app.audio.task

import com.dream.era.common.utils.IOUtils
import com.dream.era.common.utils.Logger
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback
import com.dream.era.media.ffmpeg.model.AudioFormat
import com.dream.era.media.listener.IProcessListener
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Final stage of RnnoiseDenoiseTask: the denoised WAV (outWav) has been encoded to format. On
 * success the four intermediates are deleted after onComplete; on error they stay.
 */
class RnnoiseDenoiseCallback(
    private val format: AudioFormat,
    private val listener: IProcessListener,
    private val startTime: Long,
    private val inPcm: String,
    private val outPcm: String,
    private val inWav: Ref.ObjectRef<String>,
    private val outWav: String,
) : IFfmpegCallback {
    override fun onProgress(progress: Long) {}

    override fun onError(msg: String?, time: Long, code: Int, e: Exception?) {
        Logger.d("AudioEditSDK", "denoiseWithRnnoise() 降噪完成，转化 ${format.getExtension(true)} 失败")
        listener.onError(code, "$msg; handle error : to ${format.getExtension(true)} ")
    }

    override fun onSuccess(file: File?) {
        Logger.d("AudioEditSDK", "denoiseWithRnnoise() 处理完后，转 ${format.getExtension(true)} 成功")
        listener.onComplete()
        Logger.d("AudioEditSDK", "denoiseWithRnnoise() 处理完成，耗时: ${System.currentTimeMillis() - startTime}")
        IOUtils.deleteFile(inPcm)
        IOUtils.deleteFile(outPcm)
        IOUtils.deleteFile(inWav.element)
        IOUtils.deleteFile(outWav)
    }
}
