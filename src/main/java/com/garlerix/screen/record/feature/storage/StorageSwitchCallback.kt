/*
 * Applies a confirmed switch to external storage. It stores the bean as
 * StorageUtil.currentStorage, marks it selected and notifies the dialog's callback. It then
 * reports storage_switch_event with is_extend_storage set to "1" to both event loggers and closes
 * the dialog.
 */
package com.garlerix.screen.record.feature.storage

import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.utils.AppLogUtils
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.screen.record.utils.XBEventUtils

class StorageSwitchCallback(
    private val storageBean: StorageBean,
    private val dialog: StorageSettingsDialog
) : ICallback {

    override fun onConfirm() {
        //选择该项
        var bean = storageBean
        StorageUtil.currentStorage = bean
        bean.selected = true
        //回调 storageBean
        if (dialog.callback != null) {
            dialog.callback!!.onStorageSelected(bean)
        }

        val param: MutableMap<String, String> = HashMap<String, String>()
        param["is_extend_storage"] = "1"
        AppLogUtils.onEvent("storage_switch_event", param)
        XBEventUtils.reportEvent("storage_switch_event", param)

        dialog.dismiss()
    }

    /**
     * Cancelling leaves the dialog open and the selection unchanged.
     */
    override fun onCancel() {}
}
