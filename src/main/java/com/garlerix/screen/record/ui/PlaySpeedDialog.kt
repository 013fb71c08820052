/*
 * Builds one tappable row per entry of PlayAudioActivity.getSpeedOptions inside ll_container. A
 * tap sets the speed on PlayerManager, then calls the listener, then dismisses. The listener is a
 * plain field, so it has to be set through setSpeedListener and is not restored if the fragment is
 * recreated.
 */
package com.garlerix.screen.record.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dream.era.common.utils.FileUtils
import com.garlerix.screen.record.player.PlayerManager
import com.garlerix.sound.record.R

/**
 * Lists the playback speeds; the chosen one is applied to the player and handed to the speed
 * listener before the dialog closes.
 */
class PlaySpeedDialog : DialogFragment() {

    /**
     * Null until setSpeedListener is called; a tap with no listener still changes the player's
     * speed.
     */
    private var speedListener: ((Float) -> Unit)? = null

    fun setSpeedListener(listener: (Float) -> Unit) {
        speedListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.window_video_speed_pop, container, false)
        val speedContainer = view.findViewById<LinearLayout>(R.id.ll_container)
        for (speed in PlayAudioActivity.getSpeedOptions()) {
            // attachToRoot is false because each row is added by addView below, after its click
            // handler is set.
            val item = inflater.inflate(R.layout.item_video_speed, speedContainer, false) as TextView
            item.text = FileUtils.formatPrice(speed.toDouble())
            item.setOnClickListener {
                PlayerManager.setSpeed(speed)
                speedListener?.invoke(speed)
                // Dismiss comes last, so the player and the listener both have the new speed
                // before the dialog closes.
                dismiss()
            }
            speedContainer.addView(item)
        }
        return view
    }
}
