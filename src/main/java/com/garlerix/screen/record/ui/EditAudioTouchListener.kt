/*
 * Gives press-and-hold behaviour to the four buttons that nudge the cut range in
 * EditAudioActivity2. Code 0 is start minus, 1 is start plus, 2 is end minus, and any other value
 * is end plus. A press marks the button selected, raises isAdjustingCut, resets repeatDelay to 100
 * ms and calls repeatCutAdjust with the matching command name. Release or cancel clears both the
 * selection and the flag, so isAdjustingCut is the state shared between a press and its release.
 */
package com.garlerix.screen.record.ui

import android.view.MotionEvent
import android.view.View

class EditAudioTouchListener(val activity: EditAudioActivity2, val edit_audio_activity: Int) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when(edit_audio_activity){
            0->{
                EditAudioActivity2.playList
                // event is force-unwrapped, so a null event throws. Moves and other actions change
                // nothing but are still consumed.
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.startTimeMinusButton?.isSelected = true
                        activity.isAdjustingCut = true
                        // Each press resets the delay, so every new hold starts at 100 ms whatever
                        // value an earlier hold left.
                        activity.repeatDelay = 100L // 初始延迟100毫秒
                        // The string picks the adjustment inside repeatCutAdjust and must match a
                        // name that method handles.
                        activity.repeatCutAdjust("minusCutStartTime")
                    }
                    // CANCEL is handled with UP, so a gesture that ends without a release still
                    // clears the flag and the selection.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.startTimeMinusButton?.isSelected = false
                        activity.isAdjustingCut = false
                    }
                }
                // Returning true, including for ACTION_DOWN, keeps the later MOVE and UP events of
                // the gesture coming to this listener.
                return true  // 表示已经处理了事件
            }
            1->{
                EditAudioActivity2.playList
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.startTimePlusButton?.isSelected = true
                        activity.isAdjustingCut = true
                        activity.repeatDelay = 100L // 初始延迟100毫秒
                        // Same flow as code 0, with the plusCutStartTime command.
                        activity.repeatCutAdjust("plusCutStartTime")
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.startTimePlusButton?.isSelected = false
                        activity.isAdjustingCut = false
                    }
                }
                return true  // 表示已经处理了事件
            }
            2->{
                EditAudioActivity2.playList
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.endTimeMinusButton?.isSelected = true
                        activity.isAdjustingCut = true
                        activity.repeatDelay = 100L // 初始延迟100毫秒
                        // Same flow, for the end time, with the minusCutEndTime command.
                        activity.repeatCutAdjust("minusCutEndTime")
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.endTimeMinusButton?.isSelected = false
                        activity.isAdjustingCut = false
                    }
                }
                return true  // 表示已经处理了事件
            }
            else->{
                EditAudioActivity2.playList
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.endTimePlusButton?.isSelected = true
                        activity.isAdjustingCut = true
                        activity.repeatDelay = 100L // 初始延迟100毫秒
                        // Any other code ends up here with plusCutEndTime.
                        activity.repeatCutAdjust("plusCutEndTime")
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.endTimePlusButton?.isSelected = false
                        activity.isAdjustingCut = false
                    }
                }
                return true  // 表示已经处理了事件
            }
        }
    }
}
