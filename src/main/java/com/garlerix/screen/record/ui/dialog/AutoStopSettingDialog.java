/*
 * Bottom dialog for the auto-stop settings: file size, recording duration and cyclic recording
 * count. The constructor fills the shared option tables, reads the current values from
 * AutoStopManager, moves each seek bar to the matching option and renders the summary. It then
 * wires listeners that change the pending sizeMb, durationS and cyclicCount fields and call
 * refreshSummary. Nothing is persisted until the confirm handler copies these fields into
 * AutoStopManager.
 */
package com.garlerix.screen.record.ui.dialog;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dream.era.common.base.BottomDialogBase;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.control.AutoStopManager;
import com.garlerix.sound.record.R;

import java.util.Locale;

public class AutoStopSettingDialog extends BottomDialogBase {
    /**
     * Static tables shared by every instance: they are filled in the constructor, so they hold
     * zeros until the first dialog is built, and each construction rewrites the same values. A
     * seek bar's position indexes into its table.
     */
    public static final long[] SIZE_OPTIONS_MB = new long[8];
    public static final long[] DURATION_OPTIONS_S = new long[7];
    public static final int[] CYCLIC_COUNT_OPTIONS = new int[7];

    /**
     * May be null; the confirm handler checks it before calling onConfirm.
     */
    public final ICallback callback;

    public final SeekBar sizeSeekBar;//大小
    public final SeekBar durationSeekBar;//时长
    public final SeekBar countSeekBar;//录制个数


    public final TextView okView;
    public final TextView cancelView;
    public final TextView tipsView;
    public final TextView durationTitleView;
    public final TextView pickerDurationView;//自定义时长

    /**
     * Pending values that the listeners edit; they differ from AutoStopManager until confirm saves
     * them. sizeMb is in MB and durationS in seconds.
     */
    public long sizeMb;//大小
    public long durationS;//时长
    public int cyclicCount;//录制个数

    public AutoStopSettingDialog(final Activity activity, final ICallback callback) {
        super(activity);

        this.callback = callback;

        sizeSeekBar = findViewById(R.id.sb_size);
        durationSeekBar = findViewById(R.id.sb_duration);
        countSeekBar = findViewById(R.id.sb_count);

        okView = findViewById(R.id.tv_ok);
        cancelView = findViewById(R.id.tv_no);
        tipsView = findViewById(R.id.tv_tips);
        durationTitleView = findViewById(R.id.tv_duration_title);
        pickerDurationView = findViewById(R.id.tv_picker_duration);

        // Sizes in MB, so 1024 is 1 GB and 3072 is 3 GB.
        SIZE_OPTIONS_MB[0] = 10;
        SIZE_OPTIONS_MB[1] = 100;
        SIZE_OPTIONS_MB[2] = 500;
        SIZE_OPTIONS_MB[3] = 1024;
        SIZE_OPTIONS_MB[4] = 1536;
        SIZE_OPTIONS_MB[5] = 2048;
        SIZE_OPTIONS_MB[6] = 3072;
        SIZE_OPTIONS_MB[7] = 3891;

        // Durations in seconds, so 600 is 10 min and 10800 is 3 h.
        DURATION_OPTIONS_S[0] = 600;
        DURATION_OPTIONS_S[1] = 1800;
        DURATION_OPTIONS_S[2] = 2700;
        DURATION_OPTIONS_S[3] = 3600;
        DURATION_OPTIONS_S[4] = 5400;
        DURATION_OPTIONS_S[5] = 7200;
        DURATION_OPTIONS_S[6] = 10800;

        CYCLIC_COUNT_OPTIONS[0] = 1;
        CYCLIC_COUNT_OPTIONS[1] = 2;
        CYCLIC_COUNT_OPTIONS[2] = 3;
        CYCLIC_COUNT_OPTIONS[3] = 5;
        CYCLIC_COUNT_OPTIONS[4] = 8;
        CYCLIC_COUNT_OPTIONS[5] = 10;
        CYCLIC_COUNT_OPTIONS[6] = 99;

        // Starting from the stored settings makes a reopened dialog show the current choice.
        sizeMb = AutoStopManager.getInstance().autoStopSizeMb;
        durationS = AutoStopManager.getInstance().durationSec;
        cyclicCount = AutoStopManager.getInstance().cyclicCount;

        // Looks for the option index equal to the stored value; if none matches, the last pass
        // selects the final index. Example: sizeMb 700 matches nothing and gives progress 7 (3891
        // MB), while sizeMb 100 gives progress 1.
        int selectedProgress = 0;
        for (int i = 0; i < SIZE_OPTIONS_MB.length; i++) {
            if (SIZE_OPTIONS_MB[i] == sizeMb) {
                selectedProgress = i;
                break;
            }
            if (i >= SIZE_OPTIONS_MB.length - 1) {
                selectedProgress = SIZE_OPTIONS_MB.length - 1;
                break;
            }
        }
        // Listeners are attached only after all three setProgress calls, so these programmatic
        // moves fire no onProgressChanged and can't overwrite a non-matching stored value with the
        // option at the selected index.
        sizeSeekBar.setProgress(selectedProgress);

        // Same search for the duration: a custom picker value such as 4000 s matches nothing and
        // selects the last index, 6.
        selectedProgress = 0;
        for (int i = 0; i < DURATION_OPTIONS_S.length; i++) {
            if (DURATION_OPTIONS_S[i] == durationS) {
                selectedProgress = i;
                break;
            }
            if (i >= DURATION_OPTIONS_S.length - 1) {
                selectedProgress = DURATION_OPTIONS_S.length - 1;
                break;
            }
        }
        durationSeekBar.setProgress(selectedProgress);

        // Same search for the count: 4 matches nothing and selects index 6 (99).
        selectedProgress = 0;
        for (int i = 0; i < CYCLIC_COUNT_OPTIONS.length; i++) {
            if (CYCLIC_COUNT_OPTIONS[i] == cyclicCount) {
                selectedProgress = i;
                break;
            }
            if (i >= CYCLIC_COUNT_OPTIONS.length - 1) {
                selectedProgress = CYCLIC_COUNT_OPTIONS.length - 1;
                break;
            }
        }
        countSeekBar.setProgress(selectedProgress);

        // durationS is multiplied by 1000, so formatDuration receives milliseconds; for example
        // 1800 s becomes 1800000.
        String string = UIUtils.getString(R.string.select_section_duration_tips);
        String title = String.format(string, DateUtils.formatDuration(durationS * 1000));
        durationTitleView.setText(title);

        // Argument order must follow the format string: size text, then duration text, then the
        // count as an integer.
        tipsView.setText(String.format(
                Locale.getDefault(),
                context.getResources().getString(R.string.auto_stop_dialog_tips),
                AutoStopManager.getInstance().formatSize(sizeMb),
                DateUtils.formatDuration(durationS * 1000),
                cyclicCount));
        okView.setOnClickListener(new AutoStopSettingDialog$1(this));

        cancelView.setOnClickListener(new AutoStopSettingDialog$2(this));

        sizeSeekBar.setOnSeekBarChangeListener(new AutoStopSettingDialog$3(this));

        durationSeekBar.setOnSeekBarChangeListener(new AutoStopSettingDialog$4(this));

        countSeekBar.setOnSeekBarChangeListener(new AutoStopSettingDialog$5(this));

        // This picker can set a duration outside DURATION_OPTIONS_S, which the seek bar can't
        // show.
        pickerDurationView.setOnClickListener(new AutoStopSettingDialog$6(this));
    }

    // Refreshes the duration title and the summary tips from the dialog's current values.
    public static void refreshSummary(AutoStopSettingDialog dialog) {
        // Reads only the pending fields, so it can run after any of them changes; the count is
        // shown as stored, with no table lookup.
        String string = UIUtils.getString(R.string.select_section_duration_tips);
        String title = String.format(string, DateUtils.formatDuration(dialog.durationS * 1000));
        dialog.durationTitleView.setText(title);

        dialog.tipsView.setText(String.format(
                Locale.getDefault(),
                dialog.context.getResources().getString(R.string.auto_stop_dialog_tips),
                AutoStopManager.getInstance().formatSize(dialog.sizeMb),
                DateUtils.formatDuration(dialog.durationS * 1000),
                dialog.cyclicCount));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_auto_stop_setting;
    }
}
