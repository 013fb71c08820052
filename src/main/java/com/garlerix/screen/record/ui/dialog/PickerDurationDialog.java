/*
 * Lets the user pick a duration in hours, minutes and seconds. bindViews splits the starting
 * seconds across the XBTimePicker and writes the tips text. Each picker change recomputes
 * durationSeconds and rebuilds that text. OK hands the current durationSeconds to the callback and
 * Cancel calls onCancel; both then dismiss. bindListeners uses okView, cancelView and timePicker,
 * so bindViews must run before it.
 */
package com.garlerix.screen.record.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.ui.view.XBTimePicker;
import com.garlerix.sound.record.R;

@SuppressLint("NonConstantResourceId")
public class PickerDurationDialog extends BaseDialog {
    public TextView okView, cancelView, titleView, tipsView;
    public final String title;
    /**
     * May be null; both buttons check it and still dismiss when it is absent.
     */
    public final IPickerDurationCallback callback;
    public XBTimePicker timePicker;
    /**
     * Holds seconds. It is overwritten on every picker change, so OK reports the last picked
     * value, not the one passed to the constructor.
     */
    public long durationSeconds;

    public interface IPickerDurationCallback {
        void onConfirm(long duration);

        void onCancel();
    }

    public PickerDurationDialog(Context context, String title, long durationSeconds, IPickerDurationCallback callback) {
        super(context);
        this.callback = callback;
        this.title = title;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_picker_duration;
    }

    @Override
    public void bindViews() {
        okView = findViewById(R.id.tv_ok);
        cancelView = findViewById(R.id.tv_no);
        titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);
        timePicker = findViewById(R.id.time_picker);
        titleView.setText(title);
        timePicker.setIs24HourView(true);

        long duration = durationSeconds;
        // Example: 3725 s gives hour 3725/3600 = 1, minute (3725/60)%60 = 62%60 = 2, second
        // 3725%60 = 5. Hours are not reduced modulo 24, so a day or more gives an hour of 24 or
        // higher.
        int hour = (int) (duration / 3600);
        int minute = (int) (duration / 60) % 60;
        int second = (int) (duration %60);

        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);
        // The seconds are multiplied by 1000 before formatting, exactly as in the change listener,
        // so both places produce the same text for the same value.
        tipsView.setText(String.format(UIUtils.getString(R.string.duration_tips), DateUtils.formatDuration(durationSeconds * 1000)));
    }

    @Override
    public void bindListeners() {
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (callback != null) {
                    callback.onConfirm(durationSeconds);
                }
                dismiss();
            }
        });

        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        timePicker.setOnTimeChangedListener(new XBTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int hourOfDay, int minute, int second) {
                Logger.d("PickerDurationDialog", "hour:" + hourOfDay + ", minute:" + minute + ",second:" + second);
                // Inverse of the split in bindViews: 1 h, 2 min, 5 s gives 3600 + 120 + 5 = 3725.
                // The sum is computed in int and widened to long on assignment.
                durationSeconds = hourOfDay * 3600 + minute * 60 + second;
                tipsView.setText(String.format(UIUtils.getString(R.string.duration_tips), DateUtils.formatDuration(durationSeconds * 1000)));
            }
        });
    }

    @Override
    public void afterBind() {

    }
}
