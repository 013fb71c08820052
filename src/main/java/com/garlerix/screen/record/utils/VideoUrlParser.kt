package com.garlerix.screen.record.utils

import com.dream.era.common.thread.ThreadPlus
import com.dream.era.global.api.api.ILinkExtractionListener
import com.dream.era.global.cn.network.LinkExtractionManager

/**
 * Turns a video share link into the addresses of its video and audio.
 */
object VideoUrlParser {

    /**
     * Asks the link-extraction service on a worker thread (the request blocks); the listener gets
     * the result on that thread.
     */
    @JvmStatic
    fun parse(url: String, listener: ILinkExtractionListener?) {
        ThreadPlus.execute {
            LinkExtractionManager.extractLink(url, listener)
        }
    }
}
