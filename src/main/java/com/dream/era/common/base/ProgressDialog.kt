/*
 * Shows a titled progress dialog that the user cannot cancel, built through the BaseDialog hooks
 * getLayoutId and bindViews. Its close button goes through ActionClickListener action 0. A caller
 * that sets callback therefore takes over cancel handling, and without a callback the button
 * simply dismisses. Outside touches and the back key do nothing.
 */
package com.dream.era.common.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.XBToast
import com.garlerix.sound.record.R

class ProgressDialog(context: Context, title: String) : BaseDialog(context) {
    private val title: String
    private var closeButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    /**
     * This is fixed at false, so bindViews always hides the progress bar.
     */
    private val showProgress = false
    var callback: IProgressCallback? = null


    init {
        this.title = title
        val mainHandler = Handler(Looper.getMainLooper())
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_progress
    }

    /**
     * A missing title view is skipped rather than failing, and the title set in the constructor is
     * applied here.
     */
    override fun bindViews() {
        setCanceledOnTouchOutside(false)
        closeButton = findViewById<ImageView>(R.id.iv_close)
        progressBar = findViewById<ProgressBar>(R.id.pb_view)
        val titleTextView = findViewById<TextView>(R.id.tv_title)
        if (titleTextView != null) {
            titleTextView.setText(title)
        }
        // With action 0, a click calls callback.onCancel() if a callback is set, and otherwise
        // dismisses this dialog.
        closeButton?.setOnClickListener(ActionClickListener(0, this))
        if (showProgress) {
            if (progressBar != null) {
                progressBar!!.setVisibility(View.VISIBLE)
            }
        } else {
            if (progressBar != null) {
                progressBar!!.setVisibility(View.GONE)
            }
        }
    }
    fun showToast(str: String) {
        XBToast.makeToast(context, Toast.LENGTH_SHORT, str).show()
    }





    /**
     * Back is swallowed, so the user can close the dialog only through the close button.
     */
    override fun onBackPressed() {
        //不能关闭
        Logger.d("ProgressDialog", "onBackPressed() called;")
    }

    companion object

}
