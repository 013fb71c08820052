/*
 * Plain, non-debounced click handler that dismisses the dialog; it is bound to the cancel button.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

class ConfirmWithADDialog$2 implements View.OnClickListener {
    public final ConfirmWithADDialog dialog;

    public ConfirmWithADDialog$2(ConfirmWithADDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
