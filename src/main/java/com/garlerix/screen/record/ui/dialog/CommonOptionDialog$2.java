package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.recorder.model.ItemCore;

class CommonOptionDialog$2 extends DebouncingOnClickListener {
    public final CommonOptionDialog dialog;
    public final ItemCore item;

    public CommonOptionDialog$2(CommonOptionDialog dialog, ItemCore item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void doClick(View view) {
        // Tapping an option hands it to the callback, if any, and closes the dialog.
        if (dialog.callback != null) {
            dialog.callback.onOptionSelected(item);
        }
        dialog.dismiss();
    }
}
