/*
 * Opens the editor for this recording with an intent built from videoInfo, then finishes the
 * preview so it does not remain under the editor.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.ui.EditMainActivity;

class PreviewVideoDialog$5 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$5(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        dialog.startActivity(EditMainActivity.Companion.createIntent(dialog, dialog.videoInfo));
        dialog.finish();
    }
}
