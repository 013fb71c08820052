/*
 * An EditText that shows a clear icon in its right compound drawable slot only while it has focus
 * and holds text; tapping the icon empties the field. The view registers itself as its own focus
 * listener and text watcher during init. Focus changes and text changes both set the icon's
 * visibility. Losing focus also hides the soft keyboard. Setting another OnFocusChangeListener
 * later replaces this behaviour.
 */
package com.garlerix.screen.record.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText

import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

/**
 * 具有清除功能的编辑框，带有一个清除按钮
 */
open class ClearEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs, android.R.attr.editTextStyle),
    View.OnFocusChangeListener, TextWatcher {
    /**
     * Taken from the right drawable declared in XML, or from ic_close if none is declared. It is
     * kept here because hiding it removes it from compoundDrawables.
     */
    private val clearIcon: Drawable
    private var focused = false

    init {
        clearIcon =
            compoundDrawables[2] ?: resources.getDrawable(R.drawable.ic_close)
        // setCompoundDrawables does not size drawables itself, so the 22dp bounds are set once
        // here.
        clearIcon.setBounds(0, 0, UIUtils.dp2px(context, 22f).toInt(), UIUtils.dp2px(context, 22f).toInt())
        setClearIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        focused = hasFocus
        if (hasFocus) {
            // On gaining focus, the icon shows only if text is already present.
            setClearIconVisible(!text.isNullOrEmpty())
        } else {
            setClearIconVisible(false)

            // The keyboard is hidden only while the view still has a window token.
            if (v?.windowToken != null) {
                try {
                    val inputMethodManager =
                        v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Text changes while the field is unfocused, such as a programmatic setText, leave the
        // icon hidden.
        if (focused) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // A null slot means the icon is hidden, so taps in that area do nothing.
            if (compoundDrawables[2] != null) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                val height = compoundDrawables[2].bounds.height()
                // The hit band is centred vertically; for a 48 px field with a 22 px icon, it
                // spans y from 13 to 35, both exclusive.
                val halfHeight = (this.height - height) / 2
                // The horizontal band covers the area between the right padding and the text,
                // where the icon and its drawable padding sit.
                if (x > this.width - totalPaddingRight && x < this.width - paddingRight && y > halfHeight && y < halfHeight + height) {
                    // Clearing triggers onTextChanged, which hides the icon while the field is
                    // focused.
                    setText("")
                }
            }
        }

        // The super call still runs, so the tap also moves the cursor and keeps normal focus
        // handling.
        return super.onTouchEvent(event)
    }

    /**
     * Replaces only the right slot and keeps the left, top and bottom drawables.
     */
    open fun setClearIconVisible(visible: Boolean) {
        val icon = if (visible) this.clearIcon else null
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            icon,
            compoundDrawables[3]
        )
    }
}
