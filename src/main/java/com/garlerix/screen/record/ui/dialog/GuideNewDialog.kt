/*
 * Builds a guide dialog that shows a caller-supplied title and tip. The text views are looked up
 * lazily on first use in afterBind. afterBind logs a show event, then wires the close icon and the
 * OK button to GuideNewClickListener with codes 0 and 1.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

class GuideNewDialog(
    val activity: Activity?,
    val title: String,
    val tips: String,
    val pkgName: String
) : BaseDialog(activity) {
    private val tvTitle by lazy{findViewById<TextView>(R.id.tv_title)}
    private val tvTips by lazy {findViewById<TextView>(R.id.tv_tips)}
    private val tvOk by lazy {findViewById<TextView>(R.id.tv_ok)}

    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_new
    }

    override fun afterBind() {
        XBEventUtils.logButtonClick(-1, "show", "GuideNewDialog")
        // Back presses and outside touches cannot close it, so the user must leave through close
        // or OK.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(GuideNewClickListener(this, 0))
        tvTitle.text = title
        tvTips.text = tips
        tvOk.setOnClickListener(GuideNewClickListener(this, 1))
    }

    companion object {}
}
