/*
 * A single MediaPlayer completion listener shared by several screens, where kind decides how
 * target is cast and what happens when playback ends. Kind 0 treats target as an AudioPlayerHelper
 * and cancels its subscription. Kind 1 clears the picker's playing state, refreshes its list and
 * stops the audio. Kinds 2 to 4 and every other value call pausePlayback on an activity. The
 * target must match the kind, or the cast throws ClassCastException.
 */
package app.media.prepared

import android.media.MediaPlayer
import com.dream.era.common.utils.Logger
import com.hugh.sound.util.AudioPlayerHelper
import com.garlerix.screen.record.feature.picker.PickerFragment
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.MergeAudioActivity
import io.reactivex.internal.subscriptions.SubscriptionHelper

class PlaybackCompletionHandler(
    val kind: Int,
    val target: Any,
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        when (kind) {
            0 -> {
                val helper = target as AudioPlayerHelper
                val subscriber = helper.subscriber
                if (subscriber != null) {
                    // Cancels the helper's RxJava subscription so it stops once the track has
                    // finished.
                    SubscriptionHelper.cancel(subscriber)
                }
                if (helper.player != null) {
                    // The listeners are walked but not called.
                    for (listener in helper.listeners as ArrayList<AudioPlayerHelper.AudioPlayListener>) {
                    }
                }
            }

            1 -> {
                val fragment = target as PickerFragment
                // The playing info and selection are cleared before notifyDataSetChanged, so the
                // redrawn list shows no item as playing.
                fragment.playingInfo = null
                fragment.adapter?.selectedItem = null
                fragment.adapter?.notifyDataSetChanged()
                // Audio is stopped only after the list state has been reset.
                fragment.stopAudio()
            }

            2 -> {
                val activity = target as DivideAudioActivity
                activity.pausePlayback()
            }

            3 -> {
                val activity = target as EditAudioActivity
                Logger.i("EditAudioActivity", "播放完毕")
                activity.pausePlayback()
            }

            4 -> {
                val activity = target as EditMainActivity
                activity.pausePlayback()
            }

            else -> {
                // The else branch covers kind 5 and any other value, so an unexpected kind is cast
                // to MergeAudioActivity.
                val activity = target as MergeAudioActivity
                activity.pausePlayback()
            }
        }
    }
}
