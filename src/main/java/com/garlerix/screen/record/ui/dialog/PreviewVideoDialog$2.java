/*
 * Opens a RenameFileDialog for the preview's videoInfo when the title row is clicked, passing a
 * callback that redraws the title after a rename.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;

class PreviewVideoDialog$2 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$2(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        new RenameFileDialog(dialog, dialog.videoInfo, new PreviewVideoDialog$2$1(this)).show();
    }
}
