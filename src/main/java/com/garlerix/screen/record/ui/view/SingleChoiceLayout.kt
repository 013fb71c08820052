/*
 * Shows a titled list of single-choice rows, one inflated row for each non-null item of a
 * CommonOptionDialog.CommonData. bindData must run first: it stores the data and callback,
 * rebuilds every row, tags each row with its item code and gives it a SingleChoiceClickListener.
 * updateSelection later finds those rows again through their tags and refreshes their text and
 * radio state without rebuilding them. setSelectedCode only writes data.selectedValue, so the
 * radio images keep their old state until updateSelection runs.
 */
package com.garlerix.screen.record.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.screen.record.ui.dialog.CommonOptionDialog
import com.garlerix.screen.record.ui.dialog.SingleChoiceClickListener
import com.garlerix.sound.record.R

class SingleChoiceLayout constructor(context: Context?, attributeSet: AttributeSet?) :
    RelativeLayout(context!!, attributeSet) {

    /**
     * Kotlin runs initializers in declaration order, so this inflation must stay above the
     * findViewById fields below; if it moved after them, titleView and groupLayout would be null.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_single_choice, this, true)
    }

    private var data: CommonOptionDialog.CommonData<*>? = null
    internal var callback: IOptionDialogCallback<*>? = null

    private val inflater = LayoutInflater.from(context)

    private val titleView: TextView? = findViewById(R.id.tv_title)

    private val groupLayout: LinearLayout? = findViewById(R.id.ll_group)

    // 更新选中状态
    fun updateSelection() {
        data?.let { data ->
            groupLayout?.let { group ->
                for (item in data.items) {
                    item?.let {
                        val code = item.code
                        // This looks the tag up across the whole hierarchy, where bindData stored
                        // the item code. If two items share a code, only the first matching row is
                        // refreshed.
                        val itemView = findViewWithTag<View>(code)
                        itemView?.let {
                            val nameView = itemView.findViewById<TextView>(R.id.tv_name)
                            val describeView = itemView.findViewById<TextView>(R.id.tv_describe)
                            val radioButton = itemView.findViewById<ImageView>(R.id.iv_rb)
                            nameView.text = item.title
                            describeView.text = item.desc
                            // Only rows whose code equals selectedValue show a selected radio
                            // image; every other row is cleared.
                            radioButton.isSelected = data.selectedValue == code
                        }
                    }
                }
            }
        }
    }

    fun bindData(data: CommonOptionDialog.CommonData<*>, callback: IOptionDialogCallback<*>) {
        this.data = data
        this.callback = callback
        // Clearing first lets bindData be called again without stacking a second set of rows.
        groupLayout?.removeAllViews()
        titleView?.text = data.title
        for (item in data.items) {
            item?.let {
                val itemView = inflater.inflate(R.layout.item_single_choice, null)
                val code = item.code
                // The tag is the key updateSelection uses to find this row again.
                itemView.tag = code
                val nameView = itemView.findViewById<TextView>(R.id.tv_name)
                val describeView = itemView.findViewById<TextView>(R.id.tv_describe)
                val radioButton = itemView.findViewById<ImageView>(R.id.iv_rb)
                nameView.text = item.title
                describeView.text = item.desc
                // TextUtils.isEmpty is true for both null and "", so rows without a description
                // collapse that line.
                if (TextUtils.isEmpty(item.desc)) {
                    describeView.visibility = GONE
                } else {
                    describeView.visibility = VISIBLE
                }
                radioButton.isSelected = data.selectedValue == code
                itemView.setOnClickListener(
                    SingleChoiceClickListener(
                        this, item, 1
                    )
                )
                groupLayout?.addView(itemView)
            }
        }
    }

    // 设置选中状态
    fun setSelectedCode(code: Int) {
        // Before bindData, data is null and this does nothing; afterwards it changes only the
        // model, not the views.
        data?.selectedValue = code
    }

    companion object {
        const val defaultCode = 0
    }
}
