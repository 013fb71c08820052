/*
 * Listener for the go-to-settings button; its onClick body is empty, so clicks have no effect.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

class RecorderErrorGuideDialog$3 implements View.OnClickListener {
    public RecorderErrorGuideDialog$3() {
    }

    @Override
    public final void onClick(View view) {
    }
}
