package com.dream.era.global.api.model

/**
 * 链接提取数据
 * @property title 标题
 * @property video_url 视频链接
 * @property cover_url 封面图片链接
 */
data class LinkExtractionData(
    val title: String = "",
    val video_url: String = "",
    val cover_url: String = "",
    val type: Int = 0,
    val audio: String = "",
    val pics: List<String> = emptyList()
)
