/*
 * Event carrying a single position value, compared by that value.
 */
package com.garlerix.screen.record.event

data class PickerCountEvent(
    val position: Int,
)
