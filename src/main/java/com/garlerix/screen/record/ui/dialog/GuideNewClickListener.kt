/*
 * Handles the new-guide dialog's buttons: action 0 only dismisses, and any other action opens the
 * store listing for the dialog's package name.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Intent
import android.net.Uri
import android.view.View
import com.garlerix.screen.record.utils.XBEventUtils

class GuideNewClickListener(
    private val dialog: GuideNewDialog,
    private val action: Int
) : View.OnClickListener { override fun onClick(view: View) {
    when(action){
        0->{
            (dialog).dismiss()
        }
        else->{
            try {
                val uri =
                    Uri.parse("market://details?id=" + (dialog).pkgName)
                val intent = Intent(
                    "android.intent.action.VIEW",
                    uri
                )
                // This flag is needed when the dialog's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    (dialog).context.startActivity(intent)
                    // The click is logged only if startActivity returns; if no app handles the
                    // market URI, the exception is caught and nothing is logged.
                    XBEventUtils.logButtonClick(
                        -1,
                        "ok",
                        "GuideNewDialog"
                    )

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}

}
