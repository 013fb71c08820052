/*
 * On a debounced click, shows a short toast saying whether recordings go to internal storage or to
 * the SD card, based on the current storage setting.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import android.widget.Toast
import app.text.StringLogUtils
import com.dream.era.common.listener.DebouncingOnClickListener
import com.garlerix.screen.record.app.XBApplication
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.sound.record.R

internal class StorageHintClickListener(
    private val fragment: MyVideoFragment
) : DebouncingOnClickListener() {

    override fun doClick(v: View) {
        val app = XBApplication.getApplication()
        val bean = StorageUtil.getCurrentStorage(app)
        // When no storage bean is returned, internal storage is assumed.
        val isInternal = (bean == null || bean.internalType)
        StringLogUtils.showToast(
            if (isInternal)
                R.string.is_internal_storage_only_internal
            else
                R.string.is_sd_storage_only_sd,
            fragment.activity, Toast.LENGTH_SHORT
        )
    }
}
