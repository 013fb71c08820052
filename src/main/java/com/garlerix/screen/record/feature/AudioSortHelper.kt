/*
 * Reads the audio list sort type and sort value from SharePrefHelper once, on first use,
 * defaulting to sort by date and 0.
 */
package com.garlerix.screen.record.feature

import com.dream.era.common.SharePrefHelper

/**
 * 音频资源列表排序实体
 * 包括 排序类型和排序规则
 */
object AudioSortHelper {
    var sortType: String
    var sortValue: Int

    init {
        sortType = SharePrefHelper.getInstance().getString("audio_sort_type", "audio_sort_by_date")
        sortValue = SharePrefHelper.getInstance().getInt(0, "audio_sort_value")
    }
}
