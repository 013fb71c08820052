/*
 * Applies a choice from the noise option: shows the item's title in the activity's denoiseText and
 * stores its code in ScrSettingDataHelper.noiseSuppression and under key_enable_noise_suppression.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback

class NoiseOptionCallback(private val activity: CustomParamsActivity) : IOptionDialogCallback<Any> {
    override fun onOptionSelected(selectedItem: ItemCore<*>?) {
        // A null selection changes nothing.
        selectedItem?.let {
            activity.denoiseText?.text = it.title
            ScrSettingDataHelper.getInstance().let { helper ->
                helper.noiseSuppression = it.code
                SharePrefHelper.getInstance()
                    .putInt(helper.noiseSuppression, "key_enable_noise_suppression")
            }
        }
    }
}
