/*
 * Debounced click handler that just dismisses the dialog; bound to the ok button, so confirming
 * only closes the dialog.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class ConfirmWithADDialog$1 extends DebouncingOnClickListener {
    public final ConfirmWithADDialog dialog;

    public ConfirmWithADDialog$1(ConfirmWithADDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View v) {
        dialog.dismiss();
    }
}
