/*
 * Routes the import-audio dialog's buttons by action code: 0 dismisses, 1 opens the video
 * selector, 2 opens a link-extraction dialog, and any other code opens ThirdImportGuideActivity.
 */
package com.garlerix.screen.record.ui.dialog

import android.content.Intent
import android.view.View
import com.garlerix.screen.record.ui.ThirdImportGuideActivity
import com.garlerix.screen.record.ui.fragment.ToolsFragment

class ImportAudioClickListener(
    private val dialog: ImportAudioDialog,
    private val action: Int
) : View.OnClickListener { override fun onClick(view: View) {
    when(action){
        0->{
            (dialog).dismiss()
        }
        1->{
            // The dialog's type and listener are passed on unchanged, and activity!! throws if the
            // dialog holds no activity.
            ToolsFragment.tryOpenVideoSelector((dialog).activity!!, 501, false, (dialog).type, (dialog).listener)
            (dialog).dismiss()
        }
        2->{
            val dialog1 = LinkExtractionDialog((dialog).activity!!, (dialog).listener, dialog.type)
            dialog1.show()
            (dialog).dismiss()
        }
        else->{
            val intent = Intent((dialog).context, ThirdImportGuideActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            (dialog).context.startActivity(intent)
            (dialog).dismiss()
        }
    }
}

}
