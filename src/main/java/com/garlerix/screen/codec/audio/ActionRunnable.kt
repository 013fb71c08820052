/*
 * Runs one of several UI completion actions on a thread, choosing it by kind. The three untyped
 * slots target, argument and extra are cast to different types for each kind, and status is read
 * as a result code in kinds 1 and 2 but as a total in kind 3. Kind 1 opens the finish screen for a
 * processed audio file. Kind 2 launches a tool activity, and kind 3 shows an import summary.
 */
package com.garlerix.screen.codec.audio

import android.app.Activity
import android.widget.Toast
import app.text.StringLogUtils
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.ui.FinishActivity
import com.garlerix.screen.record.ui.fragment.BaseFragment
import com.garlerix.screen.record.ui.fragment.ToolsFragment
import com.garlerix.screen.record.utils.VideoDataUtils
import com.garlerix.sound.record.R
import kotlin.jvm.internal.Ref

/**
 * Each kind needs specific runtime types in target, argument and extra, so passing the wrong
 * combination fails with a ClassCastException when run is called, not at construction.
 */
class ActionRunnable(
    val status: Int,
    val target: Any?,
    val argument: Any?,
    val extra: Any?,
    val kind: Int
) : Runnable {

    /**
     * Reorders the arguments so that dialog becomes target, fragment becomes argument and ref
     * becomes extra. This is the layout that kind 3 casts to.
     */
    constructor(dialog: ProgressDialog, fragment: BaseFragment, ref: Ref.IntRef, status: Int, kind: Int) :
            this(status, dialog, fragment, ref, kind)

    override fun run() {
        when (kind) {
            0 -> {
                target as MicHelper.CallbackDelegate
            }

            1 -> {
                val path = target as Ref.ObjectRef<String>
                val activity = argument as Activity
                val next = extra as ProgressDialog
                // A status of 0 means success here and in kind 2. Any other
                // value shows the failure toast.
                if (status == 0) {
                    // A null result from getAudioInfo counts as failure even when status is 0, so
                    // it gets the failure toast instead of the finish screen.
                    val info = VideoDataUtils.getAudioInfo(path.element)
                    if (info != null) {
                        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_finish)).show()
                        next.dismiss()
                        val intent = FinishActivity.createIntent(activity, info)
                        activity.startActivity(intent)
                    } else {
                        XBToast.makeToast(activity, Toast.LENGTH_SHORT, UIUtils.getString(R.string.handle_failed)).show()
                        next.dismiss()
                    }
                } else {
                    StringLogUtils.showToast(R.string.handle_failed, activity, Toast.LENGTH_SHORT)
                }
                // When status is nonzero this is the only call that closes the dialog.
                next.dismiss()
            }

            2 -> {
                val fragment = target as ToolsFragment
                val format = argument as String
                val uri = extra as Ref.ObjectRef<String>
                if (status == 0) {
                    fragment.startToolActivity(format, uri.element)
                } else {
                    StringLogUtils.showToast(R.string.handle_failed, fragment.activity, Toast.LENGTH_SHORT)
                }
            }

            3 -> {
                val dialogueProgressDialog = target as ProgressDialog
                val toolsFragment = argument as ToolsFragment
                val count = extra as Ref.IntRef
                dialogueProgressDialog.dismiss()
                // status is treated as the total and count.element as the successes, so the two
                // format arguments are successes and the rest, for example status 5 and count 3
                // give 3 and 2.
                XBToast.makeToast(toolsFragment.activity, Toast.LENGTH_SHORT, StringLogUtils.formatMessage(arrayOf<Any?>(count.element, status - count.element), 2, UIUtils.getString(R.string.import_audio_tips), "format(...)")).show()
            }
        }
    }
}
