/*
 * Listener for the reset-parameters button; its doClick body is empty, so a click changes nothing.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class RecorderErrorGuideDialog$1 extends DebouncingOnClickListener {
    public RecorderErrorGuideDialog$1() {
    }

    @Override
    public final void doClick(View view) {
    }
}
