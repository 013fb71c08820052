/*
 * Shows a dialog that cannot be cancelled and asks for the draw-over-other-apps permission,
 * offering three choices. bindViews finds the OK, No and guide buttons and logs a show event; the
 * !! accesses in bindListeners require bindViews to have run first. OK opens the overlay settings
 * and notifies the callback at once, then half a second later starts GuideFloatPermissionDialog as
 * an activity and dismisses. No notifies onCancel and dismisses. The guide button opens a web page
 * with the guide URL and then dismisses. Each button logs its own event name.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.permission.FloatPermissionCompat5xHelper
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.screen.record.webview.WebViewActivity
import com.garlerix.sound.record.R

open class FloatPermissionGuideDialog(context: Context?, callback: ICallback?) :
    BaseDialog(context) {
    /**
     * These are nullable because they are assigned in bindViews rather than at construction.
     */
    private var okButton: TextView? = null
    private var noButton: TextView? = null
    private var guideButton: TextView? = null

    val callback: ICallback? = callback

    override fun getLayoutId(): Int {
        return R.layout.dialog_float_permission_guide
    }

    override fun bindViews() {
        okButton = findViewById<TextView?>(R.id.tv_ok)
        noButton = findViewById<TextView?>(R.id.tv_no)
        guideButton = findViewById<TextView?>(R.id.tv_goto_guide)


        // With cancelable set to false, neither the back key nor an outside tap closes the dialog,
        // so it closes only through its buttons.
        setCancelable(false)

        XBEventUtils.logButtonClick(-1, "xb_float_permission_dialog_show", "FloatPermissionGuideDialog")
    }

    override fun bindListeners() {
        okButton!!.setOnClickListener(object : DebouncingOnClickListener() {
            protected override fun doClick(v: View?) {
                val manageActivity: Activity? = context as Activity?
                FloatPermissionCompat5xHelper.jumpPermissionPage2(manageActivity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)

                XBEventUtils.logButtonClick(-1, "xb_float_permission_dialog_ok", "FloatPermissionGuideDialog")
                // The guide launch is posted to the main looper with a 500 ms delay, so it runs
                // after the settings jump has been issued; the dialog stays showing until then.
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        val intent = Intent(
                            context,
                            GuideFloatPermissionDialog::class.java
                        )
                        // NEW_TASK is required when an activity is started from a context that is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        this@FloatPermissionGuideDialog.dismiss()
                    }
                }, 500)

                // onConfirm runs right away, before the delayed guide launch and dismissal.
                callback?.onConfirm()
            }
        })
        noButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XBEventUtils.logButtonClick(-1, "xb_float_permission_dialog_no", "FloatPermissionGuideDialog")

                // The callback is notified before the dialog closes.
                callback?.onCancel()
                dismiss()
            }
        })
        guideButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                XBEventUtils.logButtonClick(-1, "xb_float_permission_dialog_guide", "FloatPermissionGuideDialog")

                // The page URL and title both come from string resources, and the dialog is
                // dismissed right after the activity is started.
                context.startActivity(
                    WebViewActivity.buildIntent(
                        context as Activity,
                        UIUtils.getString(R.string.url_float_permission_guide),
                        UIUtils.getString(R.string.float_permission_guide)
                    )
                )
                dismiss()
            }
        })
    }

    override fun afterBind() {
    }
}
