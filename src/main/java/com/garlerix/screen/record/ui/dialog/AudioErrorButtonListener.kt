/*
 * Handles AudioErrorActivityDialog button clicks: action 0 opens CommonIssueActivity with the
 * dialog activity as context, then finishes it; any other action only finishes it.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.garlerix.screen.record.feature.issue.CommonIssueActivity

class AudioErrorButtonListener(val dialog: AudioErrorActivityDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog.startActivity(CommonIssueActivity.newIntent(dialog))
                dialog.finish()
            }

            else -> {
                dialog.finish()
            }
        }
    }
}
