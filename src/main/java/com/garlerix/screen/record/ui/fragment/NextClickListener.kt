/*
 * Asks the player, if one exists, to skip to the next item; when playerApi is null the click does
 * nothing.
 */
package com.garlerix.screen.record.ui.fragment

import android.view.View
import com.dream.era.common.utils.Logger
import com.garlerix.screen.record.player.PlayerManager

/**
 * 下一曲
 */
internal class NextClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        Logger.d("PlayerManager", "next() called;")
        val mediaPlayer = PlayerManager.playerApi
        mediaPlayer?.next()
    }
}
