package com.garlerix.screen.record.recorder.model

/**
 * One option of a choice list: its id, the value it stands for, the title shown and an optional
 * description.
 */
data class ItemCore<T>(
    @JvmField val id: Int,
    @JvmField val value: T,
    @JvmField val title: String?,
    @JvmField val desc: String?
) {
    /**
     * The value as an int, for the options whose value is a number code.
     */
    val code: Int
        get() = (value as Number).toInt()
}
