/*
 * Shows the third-party import guide layout and asks for confirmation before leaving. Both a back
 * press and the back key open a ConfirmDialog; confirming finishes the activity, and cancelling
 * only logs. The back icon and the call text get ThirdImportGuideClickListener with variants 0 and
 * 1.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.listener.ICallback
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.BaseActivity
import com.garlerix.sound.record.R

/**
 * 第三方录音导入教程
 */
class ThirdImportGuideActivity : BaseActivity() {

    companion object {
        const val NO_ARG = 0
    }

    override fun onBackPressed() {
        // The confirm_exit_title string is passed for both text arguments of ConfirmDialog.
        ConfirmDialog(
                this,
                UIUtils.getString(R.string.confirm_exit_title),
                UIUtils.getString(R.string.confirm_exit_title),
                object : ICallback {

                    override fun onConfirm() {
                        // Confirm calls finish directly instead of super.onBackPressed, so leaving
                        // by back always goes through this dialog.
                        Logger.d("ThirdImportGuideActivity", "onOk() 确认退出")
                        finish()
                    }

                    override fun onCancel() {
                        Logger.d("ThirdImportGuideActivity", "onNo() 取消")
                    }
                }).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so super.onKeyDown is not called for it; other
        // keys fall through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmDialog(
                    this,
                    UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_title),
                    object : ICallback {

                        override fun onConfirm() {
                            Logger.d("ThirdImportGuideActivity", "onOk() 确认退出")
                            finish()
                        }

                        override fun onCancel() {
                            Logger.d("ThirdImportGuideActivity", "onNo() 取消")
                        }
                    }).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_import_guide)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(ThirdImportGuideClickListener(this, 0))
        findViewById<TextView>(R.id.tv_call).setOnClickListener(ThirdImportGuideClickListener(this, 1))
    }
}
