/*
 * Shows an audio handling dialog with three controls: the audio list, outside import and close. It
 * has a protected constructor and passes a null context to BaseDialog. Touching outside does not
 * cancel it.
 */
package com.garlerix.screen.record.ui.dialog

import android.widget.ImageView
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.garlerix.screen.record.ui.PlayerControlClickListener
import com.garlerix.sound.record.R

class AudioHandleDialog protected constructor() : BaseDialog(null) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    var audioListButton: TextView? = null
    var outsideImportButton: TextView? = null
    var closeButton: ImageView? = null

    override fun getLayoutId(): Int = R.layout.dialog_audio_handle

    /**
     * Relies on bindViews having filled the fields first. audioListButton and outsideImportButton
     * are dereferenced with !!, so a missing view throws here, while a missing closeButton is
     * skipped. The audio list button uses PlayerControlClickListener(8), and the other two use
     * AudioHandleButtonListener with actions 0 and 1.
     */
    override fun bindListeners() {
        audioListButton!!.setOnClickListener(PlayerControlClickListener(8))
        outsideImportButton!!.setOnClickListener(AudioHandleButtonListener(this, 0))
        closeButton?.setOnClickListener(AudioHandleButtonListener(this, 1))
    }

    override fun bindViews() {
        setCanceledOnTouchOutside(false)
        audioListButton = findViewById<TextView>(R.id.tv_audio_list)
        outsideImportButton = findViewById<TextView>(R.id.tv_outside_import)
        closeButton = findViewById<ImageView>(R.id.iv_close)
    }

    /**
     * Declares no members.
     */
    interface ICallback
}
