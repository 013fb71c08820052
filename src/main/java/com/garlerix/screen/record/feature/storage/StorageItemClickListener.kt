/*
 * Handles a tap on a storage row. A disabled entry only shows a toast. An external entry opens a
 * confirmation that passes the choice to StorageSwitchCallback. The internal entry is applied at
 * once: it is stored as StorageUtil.currentStorage, flagged selected and reported to the dialog's
 * callback, and then the dialog closes.
 */
package com.garlerix.screen.record.feature.storage

import android.widget.Toast
import com.dream.era.common.base.ConfirmDialog
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.RecordHelper2
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.sound.record.R

class StorageItemClickListener(private val dialog: StorageSettingsDialog) : IItemClickListener {
    override fun onItemClick(bean: StorageBean?) {
        Logger.d("StorageSettingsDialog", "onItemClick点击了")
        var bean = bean as StorageBean?
        if (!bean!!.enabled) {
            RecordHelper2.showToast(
                R.string.extend_sd_unenable_check_tips,
                dialog.context,
                Toast.LENGTH_SHORT
            )
            return
        }

        // External storage is not switched here; the switch happens only if the user confirms.
        if (!bean.internalType) {
            ConfirmDialog(
                dialog.context,
                UIUtils.getString(R.string.notice),
                UIUtils.getString(R.string.select_extend_sd_tips),
                StorageSwitchCallback(bean, dialog)
            ).show()
            return
        }

        StorageUtil.currentStorage = (bean)
        bean.selected = (true)
        if (dialog.callback != null) {
            dialog.callback!!.onStorageSelected(bean)
        }
        dialog.dismiss()
    }
}
