/*
 * Holds running totals of realtime and file recognition duration and count, loaded from
 * SharePrefHelper when the object is first used, and reports them as bucketed event parameters.
 * reportStats snapshots the four totals and buckets each one through XBEventUtils. It also buckets
 * the passed duration and the two combined sums, then sends the same map to both AppLogUtils and
 * XBEventUtils.
 */
package com.garlerix.screen.record.feature

import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.utils.AppLogUtils
import com.garlerix.screen.record.utils.XBEventUtils

object ASRCountManager {
    /**
     * 记录总的识别时长与次数
     */
    var totalRealtimeDuration: Long = 0L
    var totalRealtimeCount: Int = 0
    var totalFileDuration: Long = 0L
    var totalFileCount: Int = 0

    /**
     * A key that was never stored yields 0; in these getters the default comes before the key.
     */
    init {
        var sp = SharePrefHelper.getInstance()
        totalRealtimeDuration = sp.getLong(0L, "key_total_asr_realtime_duration")
        totalRealtimeCount = sp.getInt(0, "key_total_asr_realtime_count")
        totalFileDuration = sp.getLong(0L, "key_total_asr_file_duration")
        totalFileCount = sp.getInt(0, "key_total_asr_file_count")
    }

    /**
     * 必报参数：总实时时长+次数（实时识别）+总文件分片时长+次数（文件分片识别）
     * 所有的都采取不同区间上报
     */
    fun reportStats(duration: Long, eventName: String) {
        val reportRealtimeDuration = totalRealtimeDuration
        val reportRealtimeCount = totalRealtimeCount
        val reportFileDuration = totalFileDuration
        val reportFileCount = totalFileCount
        val paramsMap = XBEventUtils.commonParams().apply {
            put("duration_section", XBEventUtils.durationRange(duration))
            put("total_realtime_duration_section", XBEventUtils.durationRange(reportRealtimeDuration))
            put("total_realtime_count_section", XBEventUtils.countBucket(reportRealtimeCount))
            put("total_file_duration_section", XBEventUtils.durationRange(reportFileDuration))
            put("total_file_count_section", XBEventUtils.countBucket(reportFileCount))
            // The combined totals are bucketed as one value, so a realtime total of 300 and a file
            // total of 120 give the bucket for 420.
            put("all_duration_section", XBEventUtils.durationRange(reportRealtimeDuration + reportFileDuration))
            put("all_count_section", XBEventUtils.countBucket(reportRealtimeCount + reportFileCount))
        }
        // The same map instance goes to both reporters.
        AppLogUtils.onEvent(eventName, paramsMap)
        XBEventUtils.reportEvent(eventName, paramsMap)
    }
}
