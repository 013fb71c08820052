/*
 * Shows a SaveOptionDialog for the preview's videoInfo when the save button is clicked; the
 * preview does not finish while the save dialog is shown.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class PreviewVideoDialog$7 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$7(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        new SaveOptionDialog(dialog, dialog.videoInfo, new PreviewVideoDialog$7$1()).show();
    }
}
