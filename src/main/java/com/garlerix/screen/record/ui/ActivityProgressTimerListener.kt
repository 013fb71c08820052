/*
 * Handles each timer tick for one of many screens. The index given at construction picks a branch
 * that casts the held BaseActivity to one concrete screen type, copies that screen's player
 * position into its progress bar, and in most branches then posts a DispatchRunnable or
 * EditMainTask to the screen's mainHandler. The index and the activity must agree, because a
 * mismatched pair makes the cast throw ClassCastException on every tick. Indices 2, 3, 4 and 11
 * only update progress, while 10, 13 and the else branch only post.
 */
package com.garlerix.screen.record.ui

import androidx.constraintlayout.helper.widget.DispatchRunnable
import com.garlerix.screen.record.BaseActivity
import com.garlerix.screen.record.utils.TimerTaskUtil

/**
 * One instance serves one screen; index 14 or any value outside 0..13, negative ones included,
 * falls through to the PlayAudioActivity branch.
 */
class ActivityProgressTimerListener(
    val activity: BaseActivity,
    val index: Int
) : TimerTaskUtil.ITimerTaskListener {
    override fun onTick() {
        when (index) {
            0 -> {
                val musicActivity = activity as AudioBackgroundMusicActivity
                // Any Throwable from reading the position or setting the bar is printed and
                // swallowed, so a failing player does not stop the post that follows.
                try {
                    musicActivity.progressSeekBar?.setProgress(musicActivity.originPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // Each posting branch passes its own fixed first argument, chosen only by index: 7
                // through 17 across the branches, with 15 never used in this listener.
                musicActivity.mainHandler.post(DispatchRunnable(7, musicActivity))
            }
            1 -> {
                val compressActivity = activity as AudioCompressActivity
                try {
                    compressActivity.progressSeekBar?.setProgress(compressActivity.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                compressActivity.mainHandler.post(DispatchRunnable(8, compressActivity))
            }
            // Indices 2 and 3 differ only in the activity type, and neither posts anything after
            // the update.
            2 -> {
                val eqActivity = activity as AudioEQActivity
                try {
                    eqActivity.progressSeekBar?.setProgress(eqActivity.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            3 -> {
                val eqActivity2 = activity as AudioEQActivity2
                try {
                    eqActivity2.progressSeekBar?.setProgress(eqActivity2.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            4 -> {
                val toTextActivity = activity as AudioFileToTextActivity
                try {
                    // This screen's bar is named seekBar rather than progressSeekBar or
                    // progressBar, so this branch cannot be merged with the others by field name
                    // alone.
                    toTextActivity.seekBar?.setProgress(toTextActivity.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            // Indices 5 and 6 read the position through getPlayerPosition without a try, so an
            // exception there leaves onTick before the post runs.
            5 -> {
                val compareActivity = activity as BaseCompareActivity
                // The position comes from the activity class's static getPlayerPosition helper and
                // is narrowed with toInt before it reaches the bar.
                compareActivity.progressBar?.setProgress(
                    BaseCompareActivity.getPlayerPosition(compareActivity.denoisePlayer).toInt()
                )
                compareActivity.mainHandler.post(DispatchRunnable(9, compareActivity))
            }
            6 -> {
                val compareActivity2 = activity as BaseCompareActivity2
                compareActivity2.progressSeekBar?.setProgress(
                    BaseCompareActivity2.getPlayerPosition(compareActivity2.denoisePlayer).toInt()
                )
                compareActivity2.mainHandler.post(DispatchRunnable(10, compareActivity2))
            }
            7 -> {
                val speedActivity = activity as ChangeSpeedActivity
                try {
                    speedActivity.mProgressSeekBar?.setProgress(speedActivity.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                speedActivity.mainHandler.post(DispatchRunnable(11, speedActivity))
            }
            8 -> {
                val speedActivity2 = activity as ChangeSpeedActivity2
                try {
                    speedActivity2.progressSeekBar?.setProgress(speedActivity2.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                speedActivity2.mainHandler.post(DispatchRunnable(12, speedActivity2))
            }
            9 -> {
                val denoiseActivity = activity as DenoiseCompareActivity
                try {
                    // DenoiseCompareOnPreparedListener sets this same bar's max from
                    // MediaPlayer.duration, so the position written here is measured against that
                    // duration.
                    denoiseActivity.progressSeekBar?.setProgress(denoiseActivity.denoisePlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                denoiseActivity.mainHandler.post(DispatchRunnable(13, denoiseActivity))
            }
            10 -> {
                // Index 10 touches no view here; it only posts.
                val divideActivity = activity as DivideAudioActivity
                divideActivity.mainHandler.post(DispatchRunnable(14, divideActivity))
            }
            11 -> {
                val editAudioActivity = activity as EditAudioActivity
                try {
                    editAudioActivity.playBar?.setProgress(editAudioActivity.mediaPlayer.currentPosition)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            12 -> {
                val editMainActivity = activity as EditMainActivity
                // Index 12 posts EditMainTask with argument 1 rather than a DispatchRunnable
                // instance.
                editMainActivity.mainHandler.post(EditMainTask(editMainActivity, 1))
            }
            13 -> {
                val mergeActivity = activity as MergeAudioActivity
                mergeActivity.mainHandler.post(DispatchRunnable(16, mergeActivity))
            }
            else -> {
                val playActivity = activity as PlayAudioActivity
                playActivity.mainHandler.post(DispatchRunnable(17, playActivity))
            }
        }
    }
}
