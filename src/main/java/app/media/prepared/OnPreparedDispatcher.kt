/*
 * Responds to a MediaPlayer finishing preparation by running the setup for one screen or helper,
 * chosen by the integer type fixed at construction and applied to target after an unchecked cast.
 * Most branches read the player's duration and position, size a progress bar to the duration and
 * show both as formatted times, then mark the play control selected and start playback through the
 * target. The two equalizer branches also attach an Equalizer to the target player's audio
 * session, build one slider per band and load the presets. Several branches set a prepared flag on
 * the target, and some resume only if the play button is already selected. A type whose target is
 * of another class throws ClassCastException on the first callback, and any type outside 0 to 10
 * is handled as the merge screen.
 */
package app.media.prepared

import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dream.era.common.utils.DateUtils
import com.dream.era.common.utils.Logger
import com.dream.era.media.recorder.TabConfigurator
import com.hugh.sound.common.schedulers.SchedulerProvider
import com.hugh.sound.util.AudioPlayerHelper
import com.garlerix.screen.record.feature.picker.PickerFragment
import com.garlerix.screen.record.ui.AudioCompressActivity
import com.garlerix.screen.record.ui.AudioEQActivity
import com.garlerix.screen.record.ui.AudioEQActivity2
import com.garlerix.screen.record.ui.AudioFileToTextActivity
import com.garlerix.screen.record.ui.BandSeekBarListener
import com.garlerix.screen.record.ui.EqBandSeekListener
import com.garlerix.screen.record.ui.ChangeSpeedActivity
import com.garlerix.screen.record.ui.ChangeSpeedActivity2
import com.garlerix.screen.record.ui.DivideAudioActivity
import com.garlerix.screen.record.ui.EditAudioActivity
import com.garlerix.screen.record.ui.EditMainActivity
import com.garlerix.screen.record.ui.MergeAudioActivity
import com.garlerix.sound.record.R
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class OnPreparedDispatcher(
    val type: Int,
    val target: Any,
) : MediaPlayer.OnPreparedListener {

    /**
     * The mp argument is the prepared player, but types 0, 1, 3, 4 and 9 start or query the
     * mediaPlayer field held by the target instead of mp.
     */
    override fun onPrepared(mp: MediaPlayer) {
        when (type) {
            0 -> {
                val helper = target as AudioPlayerHelper
                helper.mediaPlayer.start()
                for (listener in helper.listeners) {
                }
                // ticks every 50 ms and handles each tick on the UI thread
                helper.subscription = Flowable.interval(0L, 50L, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(SchedulerProvider.getInstance().computation())
                    .observeOn(SchedulerProvider.getInstance().ui())
                    // Each tick is for the helper's own listeners, which declare no callbacks here.
                    .doOnNext { }
                    .doOnError(TabConfigurator(1))
                    .subscribe()
            }

            1 -> {
                val fragment = target as PickerFragment
                // This branch only starts the fragment's player and reads nothing from mp.
                fragment.mediaPlayer.start()
            }

            2 -> {
                val activity = target as AudioCompressActivity
                // Both values are in milliseconds and go straight into the seek bar, so a 90500 ms
                // file gives max 90500; MediaPlayer reports -1 when the duration is not available.
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.progressSeekBar?.max = length
                activity.progressSeekBar?.progress = currentPosition
                activity.startTimeText?.text = DateUtils.formatDuration(currentPosition)
                activity.totalTimeText?.text = DateUtils.formatDuration(length)
                // The button is selected before startPlayback, so the control already shows the
                // playing state when playback begins.
                activity.playButton?.isSelected = true
                activity.startPlayback()
            }

            3 -> {
                val activity = target as AudioEQActivity
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.progressSeekBar?.max = length
                activity.progressSeekBar?.progress = currentPosition
                activity.startTimeText?.text = DateUtils.formatDuration(currentPosition)
                activity.totalTimeText?.text = DateUtils.formatDuration(length)
                // The Equalizer is created with priority 0 on the activity player's session,
                // stored on the activity, then enabled; every later equalizer!! read depends on
                // this assignment.
                Equalizer(0, activity.mediaPlayer.audioSessionId).also {
                    activity.equalizer = it
                }.setEnabled(true)
                // The bandLevelRange values are millibels; a range of -1500 to 1500 gives the
                // labels -15dB and +15dB after integer division by 100.
                activity.minBandLevel = activity.equalizer!!.bandLevelRange[0].toInt()
                activity.maxBandLevel = activity.equalizer!!.bandLevelRange[1].toInt()
                activity.pendingCount = activity.equalizer!!.numberOfBands.toInt()
                activity.findViewById<TextView>(R.id.tv_min_db)?.text = "${activity.minBandLevel / 100}dB"
                activity.findViewById<TextView>(R.id.tv_max_db)?.text = "+${activity.maxBandLevel / 100}dB"
                // Each band row gets zero width and weight 1.0 with a height of -1 (MATCH_PARENT),
                // so the rows share the container's width equally.
                for (i in 0 until activity.pendingCount) {
                    val inflate = activity.inflater!!.inflate(R.layout.layout_audio_eq, null).apply {
                        layoutParams = LinearLayout.LayoutParams(0, -1, 1.0f)
                    }
                    // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hertz, for
                    // example 60000 becomes 60HZ.
                    val centerFreq = activity.equalizer!!.getCenterFreq(i.toShort()) / 1000
                    inflate.findViewById<TextView>(R.id.tv_center_value)?.text = "${centerFreq}HZ"
                    val bar = inflate.findViewById<SeekBar>(R.id.sb_level)
                    if (bar != null) {
                        // SeekBar progress starts at 0, so the bar spans max minus min and stores
                        // the level shifted by min; with a range of -1500 to 1500 the max is 3000
                        // and a level of 0 sits at progress 1500.
                        bar.max = activity.maxBandLevel - activity.minBandLevel
                        val bandLevel = activity.equalizer!!.getBandLevel(i.toShort())
                        bar.progress = bandLevel - activity.minBandLevel
                        // The listener receives the band index i along with the activity.
                        bar.setOnSeekBarChangeListener(EqBandSeekListener(activity, i))
                    }
                    activity.bandContainer?.addView(inflate)
                }
                // The list is cleared before refilling, so a repeated prepare callback does not
                // duplicate entries; each entry's id is the equalizer's preset index.
                activity.presets.run {
                    clear()
                    for (i in 0 until activity.equalizer!!.numberOfPresets) {
                        Logger.d("AudioEQActivity", activity.equalizer!!.getPresetName(i.toShort()))
                        val name = activity.equalizer!!.getPresetName(i.toShort())
                        add(AudioEQActivity.EQInfo().apply {
                            id = i
                            this.name = name
                        })
                    }
                    // With two or more presets, the one at index 1 is applied and marked selected;
                    // with fewer, selectedPreset keeps its earlier value and no preset is applied.
                    if (activity.equalizer!!.numberOfPresets >= 2) {
                        activity.selectedPreset = 1
                        activity.equalizer!!.usePreset(activity.presets[1].id.toShort())
                    }
                }
                // The adapter is refreshed only after the list is rebuilt, so it draws the new
                // entries with the chosen index.
                activity.adapter?.selectedIndex = activity.selectedPreset
                activity.adapter?.notifyDataSetChanged()
                activity.updateEqView()
                activity.playButton?.isSelected = true
                // Playback and timerTask start only when the player is not already playing.
                if (!activity.mediaPlayer.isPlaying) {
                    activity.mediaPlayer.start()
                    activity.timerTask?.start()
                }
                activity.playButton?.isSelected = true
            }

            4 -> {
                // This branch repeats the type 3 setup for AudioEQActivity2: minLevel and
                // spareIndex hold the two ends of the band range and spareValue holds the band
                // count, and its preset entries are also AudioEQActivity.EQInfo objects.
                val activity = target as AudioEQActivity2
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.progressSeekBar?.max = length
                activity.progressSeekBar?.progress = currentPosition
                activity.startTimeView?.text = DateUtils.formatDuration(currentPosition)
                activity.totalTimeView?.text = DateUtils.formatDuration(length)
                Equalizer(0, activity.mediaPlayer.audioSessionId).also {
                    activity.equalizer = it
                }.setEnabled(true)
                activity.minLevel = activity.equalizer!!.bandLevelRange[0].toInt()
                activity.spareIndex = activity.equalizer!!.bandLevelRange[1].toInt()
                activity.spareValue = activity.equalizer!!.numberOfBands.toInt()
                activity.findViewById<TextView>(R.id.tv_min_db)?.text = "${activity.minLevel / 100}dB"
                activity.findViewById<TextView>(R.id.tv_max_db)?.text = "+${activity.spareIndex / 100}dB"
                for (i in 0 until activity.spareValue) {
                    val inflate = activity.inflater!!.inflate(R.layout.layout_audio_eq, null).apply {
                        layoutParams = LinearLayout.LayoutParams(0, -1, 1.0f)
                    }
                    val centerFreq = activity.equalizer!!.getCenterFreq(i.toShort()) / 1000
                    inflate.findViewById<TextView>(R.id.tv_center_value)?.text = "${centerFreq}HZ"
                    val bar = inflate.findViewById<SeekBar>(R.id.sb_level)
                    if (bar != null) {
                        // As in type 3, the bar spans the whole range and progress is the band
                        // level minus minLevel.
                        bar.max = activity.spareIndex - activity.minLevel
                        val bandLevel = activity.equalizer!!.getBandLevel(i.toShort())
                        bar.progress = bandLevel - activity.minLevel
                        bar.setOnSeekBarChangeListener(BandSeekBarListener(activity, i))
                    }
                    activity.bandContainer?.addView(inflate)
                }
                activity.presetList.run {
                    clear()
                    for (i in 0 until activity.equalizer!!.numberOfPresets) {
                        Logger.d("AudioEQActivity", activity.equalizer!!.getPresetName(i.toShort()))
                        val name = activity.equalizer!!.getPresetName(i.toShort())
                        add(AudioEQActivity.EQInfo().apply {
                            id = i
                            this.name = name
                        })
                    }
                    // The preset at index 1 is chosen only when there are at least two presets;
                    // otherwise selectedIndex is left as it was.
                    if (activity.equalizer!!.numberOfPresets >= 2) {
                        activity.selectedIndex = 1
                        activity.equalizer!!.usePreset(activity.presetList[1].id.toShort())
                    }
                }
                activity.modelAdapter?.selectedIndex = activity.selectedIndex
                activity.modelAdapter?.notifyDataSetChanged()
                activity.updateEqView()
                activity.playButton?.isSelected = true
                if (!activity.mediaPlayer.isPlaying) {
                    activity.mediaPlayer.start()
                    activity.timerTask?.start()
                }
                activity.playButton?.isSelected = true
            }

            5 -> {
                val activity = target as AudioFileToTextActivity
                // This branch refreshes only the seek bar and the time labels and does not start
                // playback.
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.seekBar?.max = length
                activity.seekBar?.progress = currentPosition
                activity.startTimeText?.text = DateUtils.formatDuration(currentPosition)
                activity.totalTimeText?.text = DateUtils.formatDuration(length)
            }

            6 -> {
                val activity = target as ChangeSpeedActivity
                // The activity is marked prepared before its stored speed is applied and playback
                // starts.
                activity.mPrepared = true
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.mProgressSeekBar?.max = length
                activity.mProgressSeekBar?.progress = currentPosition
                activity.mStartTimeText?.text = DateUtils.formatDuration(currentPosition)
                activity.mTotalTimeText?.text = DateUtils.formatDuration(length)
                // The stored mSpeed is applied again on every prepare, before startPlaying runs.
                activity.setSpeed(activity.mSpeed)
                activity.mPlayButton?.isSelected = true
                activity.startPlaying()
            }

            7 -> {
                val activity = target as ChangeSpeedActivity2
                activity.prepared = true
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.progressSeekBar?.max = length
                activity.progressSeekBar?.progress = currentPosition
                activity.tvStartTime?.text = DateUtils.formatDuration(currentPosition)
                activity.tvTotalTime?.text = DateUtils.formatDuration(length)
                // The stored speed is applied again before playback starts, as in type 6.
                activity.setSpeed(activity.speed)
                activity.ivPlay?.isSelected = true
                activity.startPlayback()
            }

            8 -> {
                val activity = target as DivideAudioActivity
                activity.playerPrepared = true
                val length = mp.duration
                val currentPosition = mp.currentPosition
                // Because of the safe call, the argument and its !! are evaluated only when
                // blockLayout is non-null.
                activity.blockLayout?.setAudioInfo(activity.videoInfo!!)
                activity.blockLayout?.curTime = currentPosition.toLong()
                val ivPlay = activity.ivPlay
                // Playback resumes only if the play button was already selected; otherwise the
                // player is left prepared but not started.
                if (ivPlay != null && ivPlay.isSelected) {
                    activity.startPlayback()
                }
            }

            9 -> {
                val activity = target as EditAudioActivity
                val length = mp.duration
                val currentPosition = mp.currentPosition
                activity.playBar?.max = length
                activity.playBar?.progress = currentPosition
                activity.startTimeText?.text = DateUtils.formatDuration(currentPosition)
                activity.totalTimeText?.text = DateUtils.formatDuration(length)
                activity.playButton?.isSelected = true
                if (!activity.mediaPlayer.isPlaying) {
                    activity.mediaPlayer.start()
                    activity.progressTimer?.start()
                }
                activity.playButton?.isSelected = true
            }

            10 -> {
                val activity = target as EditMainActivity
                activity.playerPrepared = true
                val length = mp.duration
                val currentPosition = mp.currentPosition
                // As in type 8, currentVideo!! is evaluated only when audioBlockLayout is
                // non-null, and the timeline is moved to the current position.
                activity.audioBlockLayout?.setAudioInfo(activity.currentVideo!!)
                activity.audioBlockLayout?.curTime = currentPosition.toLong()
                val playButton = activity.playButton
                if (playButton != null && playButton.isSelected) {
                    activity.startPlayback()
                }
            }

            else -> {
                // Any type outside 0 to 10 lands here; it marks the activity prepared and resumes
                // only if the play button is selected, without touching any progress views.
                val activity = target as MergeAudioActivity
                activity.prepared = true
                val ivPlay = activity.ivPlay
                if (ivPlay != null && ivPlay.isSelected) {
                    activity.startPlayback()
                }
            }
        }
    }
}
