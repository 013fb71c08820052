/*
 * Callback that receives a new volume gain as an integer.
 */
package com.garlerix.screen.record.ui.dialog

interface IVolumeGainCallback {
    fun onVolumeGainChanged(v: Int)
}
