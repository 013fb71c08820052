/*
 * Applies a choice from the gain option: shows the item's title in the activity's gainText and
 * stores its code in ScrSettingDataHelper.automaticGain and under key_enable_automatic_gain.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback

class GainOptionCallback(private val activity: CustomParamsActivity) : IOptionDialogCallback<Any> {
    override fun onOptionSelected(selectedItem: ItemCore<*>?) {
        // A null selection changes nothing.
        selectedItem?.let {
            activity.gainText?.text = it.title
            ScrSettingDataHelper.getInstance().let { helper ->
                helper.automaticGain = it.code
                SharePrefHelper.getInstance()
                    .putInt(helper.automaticGain, "key_enable_automatic_gain")
            }
        }
    }
}
