package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class AutoStopSettingDialog$2 extends DebouncingOnClickListener {
    public final AutoStopSettingDialog dialog;

    public AutoStopSettingDialog$2(AutoStopSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        // Cancel saves nothing; the callback, if any, hears of it before the dialog closes.
        if (dialog.callback != null) {
            dialog.callback.onCancel();
        }
        dialog.dismiss();
    }
}
