/*
 * Handles the edit-next dialog's buttons by action code. Only action 0 has separate branches,
 * checked in this order: the all checkbox is checked, then EditMainActivity.currentIndex lies
 * inside audioBlockList.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.base.ProgressDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.common.utils.XBToast
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.sound.record.R

class EditNextClickListener(
    private val dialog: EditNextDialog,
    private val action: Int
) : View.OnClickListener { override fun onClick(view: View) {
    when(action){
        0->{
            if(null!==(dialog).allCheckBox&&(dialog).allCheckBox!!.isChecked){
                throw NullPointerException()
            }else if(EditMainActivity.currentIndex < EditMainActivity.audioBlockList.size){
                ProgressDialog(dialog.context, UIUtils.getString(R.string.handing_not_exit))
                throw NullPointerException()
            }else{
                // Reached when currentIndex is at or past the list size: the out-of-range position
                // is logged and a failure toast is made with a null context.
                Logger.d("EditNextDialog", "doSingleHandle() position超出范围，异常")
                XBToast.makeToast(null,  0,
                    UIUtils.getString(R.string.handle_failed)).show()
            }
        }
        else->{
            throw NullPointerException()
        }
    }
}

}
