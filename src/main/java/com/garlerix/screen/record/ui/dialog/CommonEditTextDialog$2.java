package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

/**
 * Cancel button: tells the callback, if any, and closes the dialog.
 */
class CommonEditTextDialog$2 extends DebouncingOnClickListener {
    public final CommonEditTextDialog dialog;

    public CommonEditTextDialog$2(CommonEditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onCancel();
        }
        dialog.dismiss();
    }
}
