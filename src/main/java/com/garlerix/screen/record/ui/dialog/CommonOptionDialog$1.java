/*
 * Click handler that dismisses the option dialog; it is attached to the outer container, so
 * tapping there closes the dialog without choosing an option.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class CommonOptionDialog$1 extends DebouncingOnClickListener {
    public final CommonOptionDialog dialog;

    public CommonOptionDialog$1(CommonOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        dialog.dismiss();
    }
}
