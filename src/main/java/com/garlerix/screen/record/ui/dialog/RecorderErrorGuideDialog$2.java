package com.garlerix.screen.record.ui.dialog;

import android.view.View;

/**
 * Restart button. Like its siblings it has no action of its own; the dialog's confirm and cancel
 * buttons close it.
 */
class RecorderErrorGuideDialog$2 implements View.OnClickListener {
    public RecorderErrorGuideDialog$2() {
    }

    @Override
    public final void onClick(View view) {
    }
}
