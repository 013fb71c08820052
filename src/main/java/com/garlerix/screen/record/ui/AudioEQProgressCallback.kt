/*
 * Shows the handing_not_exit toast through the activity's progressDialog when the progress work is
 * cancelled, and both record_fab branches do the same thing.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.UIUtils
import com.garlerix.sound.record.R

class AudioEQProgressCallback(val activity: AudioEQActivity2, val record_fab: Int):IProgressCallback{
    override fun onCancel() {
        when(record_fab){
            0-> {
                AudioEQActivity2.audioPath
                // progressDialog is force-unwrapped, so a cancel with no dialog set throws here.
                activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
            else ->{
                AudioEQActivity2.audioPath
                activity.progressDialog!!.showToast(UIUtils.getString(R.string.handing_not_exit))
            }
        }
    }

}
