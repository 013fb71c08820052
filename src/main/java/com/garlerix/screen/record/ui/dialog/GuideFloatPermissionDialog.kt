/*
 * Shows a top-styled dialog activity that guides the user through the floating-window permission.
 * The title is filled with the app name, and an animated guide image is loaded from the app's
 * assets into iv_img. The activity closes itself after a fixed delay, or earlier when the close
 * icon is tapped.
 */
package com.garlerix.screen.record.ui.dialog

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dream.era.common.base.ActionClickListener
import com.dream.era.common.base.BaseDialogActivity
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class GuideFloatPermissionDialog : BaseDialogActivity() {
    override fun getStyle(): BaseDialogActivity.Style {
        return BaseDialogActivity.Style.TOP
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_float_permission
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text =
            String.format(UIUtils.getString(R.string.guide_float_title), UIUtils.getString(R.string.app_name))
    }

    override fun initData2() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(ActionClickListener(12, this))
        Glide.with(this)
            .load("file:///android_asset/guide_float/guide_float_permission.gif")
            .into(findViewById<ImageView>(R.id.iv_img))
        // Closes the activity on its own after 3 × 1000 = 3000 ms, even if the user has not tapped
        // close.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, (3 * 1000).toLong())
    }

    /**
     * Ignores the enter and exit ids it is given and always passes the right slide-in/out pair, so
     * every transition of this activity looks the same.
     */
    override fun overridePendingTransition(enter: Int, exit: Int) {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out)
    }

    companion object {}
}
