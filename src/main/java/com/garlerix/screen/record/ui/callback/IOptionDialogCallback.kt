/*
 * Lets an option dialog report the chosen item, which may be null.
 */
package com.garlerix.screen.record.ui.callback

import com.garlerix.screen.record.recorder.model.ItemCore

interface IOptionDialogCallback<T> {
    fun onOptionSelected(checkedItem: ItemCore<*>?)
}
