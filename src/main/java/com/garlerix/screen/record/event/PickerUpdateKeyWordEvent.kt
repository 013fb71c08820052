package com.garlerix.screen.record.event

/**
 * 更新搜索关键字事件
 */
data class PickerUpdateKeyWordEvent(
    val keyWord: String?,
)
