/*
 * Shows a cancelable single-choice list built from commonData. afterBind sets the title and shows
 * tips only when they are non-empty. It inflates one row per non-null item and marks as selected
 * only the row whose id equals selectedValue. Each row click goes to SingleChoiceClickListener
 * with its item, and cancel goes to ActionClickListener with code 13. The callback is stored as
 * IOptionDialogCallback<*>, so its type argument is not kept.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.BaseDialog
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback
import com.garlerix.sound.record.R

class SingleChoiceDialog<T>(
    context: Context,
    commonData: CommonOptionDialog.CommonData<*>,
    callback: IOptionDialogCallback<T>?
) : BaseDialog(
    context
) {
    val commonData: CommonOptionDialog.CommonData<*>

    val callback: IOptionDialogCallback<*>?

    var groupLayout: LinearLayout? = null

    var titleView: TextView? = null

    var tipsView: TextView? = null

    var cancelView: TextView? = null
    var inflater: LayoutInflater? = null

    init {
        this.commonData = commonData
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_single_choice
    }

    override fun bindViews() {
        groupLayout = findViewById<LinearLayout>(R.id.ll_group)
        titleView = findViewById<TextView>(R.id.tv_title)
        tipsView = findViewById<TextView>(R.id.tv_tips)
        cancelView = findViewById<TextView>(R.id.tv_cancel)
        inflater = LayoutInflater.from(context)
    }

    /**
     * Relies on bindViews having already run, since inflater is dereferenced with !! and the other
     * views are used here.
     */
    public override fun afterBind() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        cancelView?.setOnClickListener(
            ActionClickListener(
                13,
                this
            )
        )
        titleView?.setText(commonData.title)
        if (!TextUtils.isEmpty(commonData.tips)) {
            tipsView?.setVisibility(View.VISIBLE)
            tipsView?.setText(commonData.tips)
        } else {
            tipsView?.setVisibility(View.GONE)
        }

        // The cast checks only that items is a Set, not its element types, and rows appear in that
        // set's iteration order.
        for (itemCore in (commonData.items as Set<ItemCore<*>?>)) {
            if (itemCore == null) {
                continue
            }
            // With a null parent, the row root's layout params are dropped, and the row takes the
            // group's default params when it is added.
            val itemView: View = inflater!!.inflate(R.layout.item_single_choice, null)
            val titleView = itemView.findViewById<TextView>(R.id.tv_name) as TextView
            val describeView = itemView.findViewById<TextView>(R.id.tv_describe) as TextView
            val iconView = itemView.findViewById<ImageView>(R.id.iv_rb) as ImageView

            titleView.setText(itemCore.title)
            val desType = itemCore.desc
            describeView.setText(desType)
            if (TextUtils.isEmpty(desType)) {
                describeView.setVisibility(View.GONE)
            } else {
                describeView.setVisibility(View.VISIBLE)
            }

            // Compared with equals; for example, with selectedValue 2 and item ids 1, 2 and 3,
            // only the second row's icon is selected.
            val isChecked = commonData.selectedValue == itemCore.id
            iconView.setSelected(isChecked)
            // Each row passes its own item and DEFAULT_CODE to its listener.
            itemView.setOnClickListener(SingleChoiceClickListener(this, itemCore, DEFAULT_CODE))
            groupLayout?.addView(itemView)
        }
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }
}
