package com.garlerix.screen.record.ui

import android.text.TextUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.api.model.LinkExtractionData
import com.garlerix.screen.record.tools.ToolsHelper
import com.garlerix.screen.record.ui.dialog.LinkExtractionDialog
import java.io.File

/**
 * Link-extraction result for LinkExtractionActivity, called on the parser's worker thread. As in
 * the link dialog, the audio (or else the video) is downloaded into the cache and handed on on the
 * main thread: audio becomes an editable copy, a video has its audio extracted.
 */
class LinkExtractionParseListener(private val activity: LinkExtractionActivity) : ILinkExtractionListener {

    override fun onExtractionSuccess(data: LinkExtractionData) {
        val isAudio = !TextUtils.isEmpty(data.audio)
        val url = if (isAudio) data.audio else data.video_url
        if (TextUtils.isEmpty(url)) {
            onExtractionFailed("未找到可用的音频或视频链接")
            return
        }
        val file = File(activity.cacheDir, LinkExtractionDialog.buildFileName(data.title, if (isAudio) ".mp3" else ".mp4"))
        val success = LinkExtractionDialog.downloadFile(url, file.absolutePath)
        ToolsHelper.mainHandler.post {
            if (!success) {
                XBToast.makeToast(activity, 0, if (isAudio) "下载音频失败" else "下载视频失败").show()
            } else if (isAudio) {
                ToolsHelper.convertToEditableAudio(activity, file.absolutePath)
            } else {
                ToolsHelper.handleAudioExtraction(activity, file.absolutePath)
            }
        }
    }

    override fun onExtractionFailed(message: String) {
        ToolsHelper.mainHandler.post { XBToast.makeToast(activity, 0, message).show() }
    }
}
