/*
 * After every edit, it stores the text as the fragment's search keyword and calls
 * tryUpdateData(true); the before and during hooks do nothing.
 */
package com.garlerix.screen.record.ui.fragment

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(private val fragment: MyVideoFragment) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        val key = editable.toString()
        // The keyword is stored before the update call; clearing the field stores an empty string.
        fragment.searchKeyword = key
        fragment.tryUpdateData(true)
    }
}
