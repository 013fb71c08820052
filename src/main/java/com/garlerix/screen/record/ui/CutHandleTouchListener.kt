/*
 * Drives press-and-hold adjustment of the cut start and end times on the audio edit screen.
 * actionId 0 and 1 lower and raise the start time, actionId 2 lowers the end time, and any other
 * value raises it. On ACTION_DOWN the pressed button is marked selected, activity.isRepeating is
 * set, repeatDelay is set to 100 and adjustCutTimeRepeatedly is called with an operation name. On
 * ACTION_UP or ACTION_CANCEL the selection and isRepeating are cleared.
 */
package com.garlerix.screen.record.ui

import android.view.MotionEvent
import android.view.View

class CutHandleTouchListener(
    private val activity: EditAudioActivity22,
    private val actionId: Int
) :
    View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (actionId) {
            0 -> {
                //剪切开始时间长按减，精细调整
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.cutStartMinusView?.isSelected = true
                        activity.isRepeating = true
                        // repeatDelay is set again on every press, so a value left over from an
                        // earlier hold never carries into a new one.
                        activity.repeatDelay = 100
                        // The operation name is passed as it stands and must match a name that
                        // adjustCutTimeRepeatedly handles.
                        activity.adjustCutTimeRepeatedly("minusCutStartTime")
                    }

                    // CANCEL is treated like UP, so a hold cut short by a parent view still clears
                    // isRepeating and the selected state.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.cutStartMinusView?.isSelected = false
                        activity.isRepeating = false
                    }
                }
            }
            // Same press and release handling as above, for the button that raises the cut start
            // time.
            1 -> {
                //剪切开始时间长按加，精细调整
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.cutStartPlusView?.isSelected = true
                        activity.isRepeating = true
                        activity.repeatDelay = 100
                        activity.adjustCutTimeRepeatedly("plusCutStartTime")
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.cutStartPlusView?.isSelected = false
                        activity.isRepeating = false
                    }
                }
            }
            // Same handling, for the button that lowers the cut end time.
            2 -> {
                //剪切结束时间长按减，精细调整
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.cutEndMinusView?.isSelected = true
                        activity.isRepeating = true
                        activity.repeatDelay = 100
                        activity.adjustCutTimeRepeatedly("minusCutEndTime")
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.cutEndMinusView?.isSelected = false
                        activity.isRepeating = false
                    }
                }
            }
            else -> {
                //剪切结束时间长按加，精细调整
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activity.cutEndPlusView?.isSelected = true
                        activity.isRepeating = true
                        activity.repeatDelay = 100
                        activity.adjustCutTimeRepeatedly("plusCutEndTime")
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        activity.cutEndPlusView?.isSelected = false
                        activity.isRepeating = false
                    }
                }
            }
        }
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture, and the view's own onTouchEvent, and with it any click handling, never runs.
        return true
    }
}
