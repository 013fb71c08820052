/*
 * Orders VideoInfo items by title, duration or date added, chosen by the sort key string, with the
 * direction set by sortOrder. Equal keys return 0.
 */
package com.garlerix.screen.record.ui.fragment

import com.garlerix.screen.record.recorder.model.VideoInfo

internal class VideoSortComparator(
    private val sortKey: String,
    private val sortOrder: Int
) : Comparator<Any?> {

    override fun equals(other: Any?): Boolean {
        return true
    }

    override fun compare(o1: Any?, o2: Any?): Int {
        val f1 = o1 as VideoInfo
        val f2 = o2 as VideoInfo
        // For a name sort with sortOrder 1, the larger title comes first; with any other value,
        // the smaller title comes first. Duration sorting follows the same rule.
        if (sortKey == "audio_sort_by_name") {
            val result = f1.title.compareTo(f2.title)
            if (result == 0) return 0
            if (if (sortOrder == 1) result > 0 else result < 0) {
                return -1
            }
        } else if (sortKey == "audio_sort_by_duration") {
            val diff = f1.durationMs - f2.durationMs
            if (diff == 0L) return 0
            if (if (sortOrder == 1) diff > 0L else diff < 0L) {
                return -1
            }
        } else {
            // The date sort is reversed: with sortOrder 1 the earlier date comes first. For
            // example, dates 100 and 200 give a diff of -100, the result is -1, and 100 is placed
            // first. Any other value puts newer items first.
            val diff = f1.dateAdded - f2.dateAdded
            if (diff == 0L) return 0
            if (if (sortOrder == 1) diff < 0L else diff > 0L) {
                return -1
            }
        }
        return 1
    }

}
