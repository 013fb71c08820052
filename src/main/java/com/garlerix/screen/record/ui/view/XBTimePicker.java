/*
 * Builds three NumberPicker wheels in code, which share one listener field. Each wheel's change
 * callback reads all three current values, so the listener always gets a whole time rather than
 * only the wheel that moved. The setters write to the wheels directly, and the listener may be set
 * at any time because the callbacks read the field when they fire.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour, minute and second wheels side by side; every change reports all three values.
 */
public class XBTimePicker extends LinearLayout {

    /**
     * The hour may be 0-11 rather than 0-23 after setIs24HourView(false).
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hourOfDay, int minute, int second);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    /**
     * Null until set; while null, wheel changes are ignored.
     */
    private OnTimeChangedListener listener;

    public XBTimePicker(Context context) {
        this(context, null);
    }

    public XBTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Wheels appear left to right in the order they are added: hour, minute, second.
        hourPicker = addPicker(context, 23);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Pads to two digits, so 5 shows as "05".
        picker.setFormatter(value -> String.format("%02d", value));
        // The three picker fields are read only when a user change fires, by which time the
        // constructor has assigned them all.
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null) {
                listener.onTimeChanged(hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
            }
        });
        // Zero width with weight 1 splits the row equally among the three wheels.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Hours run 0-23 in 24-hour view, else 0-11.
     */
    public void setIs24HourView(boolean is24HourView) {
        // Lowering the maximum clamps a larger current hour, so 15 becomes 11.
        hourPicker.setMaxValue(is24HourView ? 23 : 11);
    }

    public void setCurrentHour(int hour) {
        // Setting a value in code does not fire the change callback.
        hourPicker.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public void setCurrentSecond(int second) {
        secondPicker.setValue(second);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
