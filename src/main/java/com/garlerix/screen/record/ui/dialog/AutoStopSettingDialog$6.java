/*
 * Click handler for the custom-duration entry: it opens a PickerDurationDialog titled with the
 * select_section_duration string and seeded with the dialog's current durationS, and the picker's
 * callback writes the result back into this dialog.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.sound.record.R;

class AutoStopSettingDialog$6 extends DebouncingOnClickListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$6(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View v) {
        new PickerDurationDialog(dialog.context,
                UIUtils.getString(R.string.select_section_duration),
                dialog.durationS,
                new AutoStopSettingDialog$6$1(this)).show();
    }

}
