/*
 * Handles clicks on the audio compress screen by the type given at construction. Type 0 shows a
 * ConfirmDialog with the exit title and tips and a HandleExitCallback bound to the activity, and
 * every other type calls the activity's save().
 */
package com.garlerix.screen.record.ui

import android.view.View
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class AudioCompressClickListener(
    private val activity: AudioCompressActivity,
    private val type: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            TYPE_BACK -> {
                ConfirmDialog(
                    activity, UIUtils.getString(R.string.confirm_exit_title),
                    UIUtils.getString(R.string.confirm_exit_tips),
                    HandleExitCallback(activity)
                ).show()
            }

            TYPE_SAVE -> {
                activity.save()
            }

            else -> {
                // Types other than 0 and 1 also save.
                activity.save()
            }
        }
    }

    companion object {
        private const val TYPE_BACK = 0
        private const val TYPE_SAVE = 1
    }
}
