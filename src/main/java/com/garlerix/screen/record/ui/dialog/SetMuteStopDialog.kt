/*
 * Lets the user turn stop-on-silence recording off or on and enter its duration. afterBind reads
 * the saved duration from ScrSettingDataHelper and treats any value above DEFAULT_CODE as enabled.
 * It then selects the matching row, shows the duration input only when enabled, and fills in the
 * number. Clicks go to SetMuteStopClickListener with codes 0 to 3, which share the two @Volatile
 * fields.
 */
package com.garlerix.screen.record.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.common.listener.ICallback
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper
import com.garlerix.sound.record.R

class SetMuteStopDialog(context: Activity, val callback: ICallback?): BaseDialog(
    context
) {
    /**
     * 无声音关闭
     */
    val llOff: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_off) }

    /**
     * 无声音开启
     */
    val llOn: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_on) }

    /**
     * 无声音持续时长
     */
    val etDuration: EditText by lazy { findViewById<EditText>(R.id.et_duration) }

    /**
     * 输入框布局
     */
    val rlInput: RelativeLayout by lazy {
        // Each lazy view is looked up on its first use, so reading it before the layout is
        // inflated fails its non-null type.
        findViewById<RelativeLayout>(R.id.rl_input)
    }

    /**
     * 无声音停止录制的时长，0 表示不开启
     */
    @Volatile
    var muteStopDuration: Int = 0

    /**
     * Derived in afterBind from muteStopDuration and held here so the click listeners can read it.
     */
    @Volatile
    var isMuteStopEnabled: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_set_mute_stop
    }

    override fun afterBind() {
        llOff.setOnClickListener(SetMuteStopClickListener(this, 0))
        llOn.setOnClickListener(SetMuteStopClickListener(this, 1))

        muteStopDuration = ScrSettingDataHelper.getInstance().muteStopDuration
        // A stored 30 gives enabled, the "on" row selected, the input visible and "30" in the
        // field. A stored 0 or a negative value gives disabled with the input hidden, though the
        // field still gets that number.
        isMuteStopEnabled = muteStopDuration > DEFAULT_CODE
        if (isMuteStopEnabled) {
            llOn.isSelected = true
            llOff.isSelected = false
            rlInput.visibility = View.VISIBLE
        } else {
            llOn.isSelected = false
            llOff.isSelected = true
            rlInput.visibility = View.GONE
        }
        // The existing Editable is cleared and refilled, so the field never keeps an earlier
        // value.
        etDuration.text.clear()
        etDuration.text.append(muteStopDuration.toString())

        findViewById<TextView>(R.id.tv_ok).setOnClickListener(SetMuteStopClickListener(this, 2))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(SetMuteStopClickListener(this, 3))
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }
}
