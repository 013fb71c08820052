/*
 * Save dialog callback: a cancelled save fetches the PraiseDialogManager instance, and a
 * successful save does nothing here.
 */
package com.garlerix.screen.record.ui.dialog;

import com.garlerix.screen.record.feature.praise.PraiseDialogManager;

class PreviewVideoDialog$7$1 implements SaveOptionDialog.ICallback {
    @Override
    public final void onSaveCancel() {
        PraiseDialogManager.getInstance();
    }

    @Override
    public final void onSaveSuccess() {
    }

    public PreviewVideoDialog$7$1() {
    }
}
