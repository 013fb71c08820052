/*
 * Bottom dialog that offers audio import sources through the rows rl_local, rl_video, rl_link and
 * rl_third, plus a close icon. All listeners are attached in init. The local row gets
 * ImportAudioPickerClickListener, which carries the multi-select flag. The close, video, link and
 * third rows share ImportAudioClickListener and are told apart by codes 0, 1, 2 and 3.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dream.era.common.base.BottomDialogBase
import com.garlerix.screen.record.feature.picker.PickerFileActivity
import com.garlerix.sound.record.R

class ImportAudioDialog(
    val activity: Activity?,
    val listener: PickerFileActivity.IPickerListener,
    val type: String,
    isMultiSelect: Boolean
) : BottomDialogBase(activity) {

    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.dialog_import_auido
    }

    /**
     * Superclass construction has finished before this block runs, so view setup done by
     * BottomDialogBase is already in place here.
     */
    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(ImportAudioClickListener(this, 0))
        findViewById<RelativeLayout>(R.id.rl_local).setOnClickListener(ImportAudioPickerClickListener(this, isMultiSelect))
        findViewById<RelativeLayout>(R.id.rl_video).setOnClickListener(ImportAudioClickListener(this, 1))
        findViewById<RelativeLayout>(R.id.rl_link).setOnClickListener(ImportAudioClickListener(this, 2))
        findViewById<RelativeLayout>(R.id.rl_third).setOnClickListener(ImportAudioClickListener(this, 3))
    }

    companion object {}
}
