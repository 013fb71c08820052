/*
 * Merge confirmation dialog built from dialog_merge_confirm, with no owning activity passed to
 * BaseDialog. bindViews keeps the tips text view in tipsView for use in afterBind.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.garlerix.sound.record.R

class MergeConfirmDialog protected constructor() : BaseDialog(null) {
    private var tipsView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_merge_confirm
    }

    /**
     * Of the four views looked up, only tv_tips is stored; OK, no and change-params are fetched
     * without keeping a reference.
     */
    override fun bindViews() {
        tipsView = findViewById<TextView>(R.id.tv_tips)
        findViewById<TextView>(R.id.tv_ok)
        findViewById<TextView>(R.id.tv_no)
        findViewById<TextView>(R.id.tv_change_params)
    }

    override fun afterBind() {
        tipsView!!
        context.getString(R.string.audio_merge_info_format)
        // the merge parameters are never set on this dialog, so filling the text fails
        throw NullPointerException()
    }

    companion object {}
}
