/*
 * Handles the link-extraction dialog's buttons: action 0 dismisses, action 1 pastes the clipboard
 * into the link field, and any other action starts extracting the entered link. Extraction first
 * shows a progress dialog. It then hands the link to LinkExtractionManager with a
 * LinkExtractionDialogExtractListener, which holds both the progress dialog and this dialog.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.thread.ThreadPlus
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.dream.era.global.cn.network.LinkExtractionManager
import com.garlerix.screen.record.tools.ExitCheckCallback
import com.garlerix.sound.record.R
import androidx.room.TaskDispatchRunnable

class LinkExtractionClickListener(
    private val dialog: LinkExtractionDialog,
    private val action: Int
) : View.OnClickListener { override fun onClick(view: View) {
    when(action){
        0->{
            (dialog).dismiss()
        }
        1->{
            val activity1 = (dialog).activity
            val clipboard = activity1.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.getPrimaryClip()

            // Only the first clip item is used; its text is null for non-text clips, and setting
            // null clears the field.
            if (clip != null && clip.itemCount > 0) {
                val item = clip.getItemAt(0)
                val text = item.text
                (dialog).editText?.setText(text)
            } else {
                XBToast.makeToast(activity1, 0, "剪贴板为空").show()
            }
        }
        else->{
            val et = (dialog).editText
            val text = et?.getText()
            val link = text?.toString()

            // A missing edit text or an empty field stops here with a toast, before any progress
            // dialog is shown.
            if (TextUtils.isEmpty(link)) {
                XBToast.makeToast((dialog).activity, 0, "请输入链接内容").show()
                return
            }

            val activity1 = (dialog).activity
            val progressDialog = ProgressDialog(
                activity1,
                UIUtils.getString(R.string.handing_not_exit)
            )
            // The progress dialog is shown before extraction starts and is passed to
            // LinkExtractionDialogExtractListener with the link dialog.
            progressDialog.callback = ExitCheckCallback(progressDialog, 19)
            progressDialog.show()
            val manager = LinkExtractionManager.instance
            val linkCallback = LinkExtractionDialogExtractListener(progressDialog, dialog)

            val validate = linkCallback
            if (TextUtils.isEmpty(link)) {
                validate.onExtractionFailed("链接不能为空")
                return
            }

            // on the main thread the extraction is moved to a worker thread
            if (UIUtils.isMainThread()) {
                // The manager, link and callback are wrapped with dispatch code 1 in a
                // TaskDispatchRunnable and handed to ThreadPlus.
                ThreadPlus.execute(
                    TaskDispatchRunnable(
                        manager,
                        link,
                        validate, 1
                    )
                )
                return
            }
            // Off the main thread the manager is called directly on the current thread; link is
            // non-null here because of the empty checks above.
            LinkExtractionManager.extractLink(link!!, validate)
        }
    }
}

}
