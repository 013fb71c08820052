/*
 * Handles the close button: finishes the preview, which leads to onDestroy saving the reminder
 * choice, then logs the click with value -1 and fetches the PraiseDialogManager instance.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.utils.XBEventUtils;

class PreviewVideoDialog$3 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$3(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        dialog.finish();
        XBEventUtils.logButtonClick(-1, "iv_close", "PreviewVideoDialog");
        PraiseDialogManager.getInstance();
    }
}
