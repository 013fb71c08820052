/*
 * Opens the playback screen at the position of the currently playing item within the shared video
 * list.
 */
package com.garlerix.screen.record.ui.fragment

import android.content.Intent
import android.view.View
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.screen.record.ui.PlayAudioActivity

/**
 * 打开播放页面
 */
internal class PlayVideoClickListener(private val fragment: MyVideoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val info = PlayerManager.getCurVideoInfo()
        if (info != null) {
            val list = MyVideoFragment.videoList
            // If nothing is playing, or the item is no longer in the list, the click does nothing.
            if (list.contains(info)) {
                val pos = list.indexOf(info)
                val destActivity = fragment.activity
                val intent = Intent(destActivity, PlayAudioActivity::class.java)
                // The index and list are handed over through static fields, so they must be set
                // before the activity starts.
                PlayAudioActivity.playIndex = pos
                PlayAudioActivity.playList = list
                destActivity.startActivity(intent)
            }
        }
    }
}
