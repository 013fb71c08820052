/*
 * Shows one link input with back and confirm buttons, both handled by LinkExtractionClickListener.
 * Leaving through the system back action first asks for confirmation in a dialog.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.sound.record.R

/**
 * 链接提取
 */
class LinkExtractionActivity : BaseActivity() {

    private val handler: Handler = Handler(Looper.getMainLooper())
    var linkEditText: EditText? = null

    companion object {
        private const val TAG = "LinkExtractionActivity"
        private val defaultIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_extraction)
        linkEditText = findViewById(R.id.et_link)
        // Back and confirm share one listener class, told apart by index 0 and 1.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(LinkExtractionClickListener(this, 0))
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(LinkExtractionClickListener(this, 1))
    }

    /**
     * super is not called, so the system back action closes the screen only when the dialog is
     * confirmed; cancelling leaves it open.
     */
    override fun onBackPressed() {
        Logger.d(TAG, "onBackPressed() called;")
        val title = UIUtils.getString(R.string.confirm_exit_title)
        val tips = UIUtils.getString(R.string.confirm_exit_tips)
        val dialog = ConfirmDialog(this, title, tips, object : ICallback {
            override fun onCancel() {
            }

            override fun onConfirm() {
                finish()
            }
        })
        dialog.show()
    }
}
