package com.garlerix.screen.record.ui.adapter

import com.garlerix.screen.record.ui.dialog.ChangeVoiceTypeDialog

/**
 * List of voice-change types; a tap on a row reports its bean.
 */
class ChangeVoiceAdapter {

    interface OnItemClickListener {
        fun onItemClick(bean: ChangeVoiceTypeDialog.VoiceChangeBean)
    }
}
