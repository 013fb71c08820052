package com.garlerix.screen.record.ui

import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.ui.view.MenuPopupWindow

/**
 * The player's answer to its "more" menu: another screen taking the file pauses playback, closing
 * before a delete stops it, and a deleted file closes the player.
 */
class PlayAudioActivityInitView41(private val activity: PlayAudioActivity) : MenuPopupWindow.IMenuPopupListener {

    override fun onPrimaryAction() {
        PlayerManager.pausePlay()
    }

    override fun onSecondaryAction() {
        activity.finish()
    }

    override fun onClose() {
        PlayerManager.stopPlay()
    }
}
