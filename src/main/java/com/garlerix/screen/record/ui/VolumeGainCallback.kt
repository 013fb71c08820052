/*
 * Applies a new volume gain by refreshing both gain texts and storing the value as the mic volume
 * in ScrSettingDataHelper and SharePrefHelper, under the same key that updateMicVolume writes.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.screen.record.ui.dialog.IVolumeGainCallback

class VolumeGainCallback(private val activity: CustomParamsActivity) : IVolumeGainCallback {
    override fun onVolumeGainChanged(gainValue: Int) {
        // The mic seek bar and micVolumeDb are not touched here, so they keep their previous
        // value.
        activity.apply {
            updateVolumeGainText(gainValue)
            ScrSettingDataHelper.getInstance().let {
                it.audioVolumeDb = gainValue
                SharePrefHelper.getInstance()
                    .putInt(it.audioVolumeDb, "key_audio_volume_db")
            }
        }
    }
}
