package com.garlerix.screen.record.ui.callback

/**
 * Switches the list page between its full button row and the single start button while the list
 * scrolls.
 */
interface StateButtonListener {
    fun toMultiButton()

    fun toSingleButton()
}
