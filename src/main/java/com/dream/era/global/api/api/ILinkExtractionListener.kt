package com.dream.era.global.api.api

import com.dream.era.global.api.model.LinkExtractionData

/**
 * 链接提取监听器接口
 */
interface ILinkExtractionListener {
    /**
     * 链接提取成功
     * @param data 提取到的视频和音频数据
     */
    fun onExtractionSuccess(data: LinkExtractionData)

    /**
     * 链接提取失败
     * @param message 失败原因
     */
    fun onExtractionFailed(message: String)
}
