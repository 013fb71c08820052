/*
 * Shares the previewed file through SystemShareUtils when the share row is clicked, then logs the
 * outcome and records it as event value 1 for success or 0 for failure.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.screen.record.utils.XBEventUtils;

class PreviewVideoDialog$4 extends DebouncingOnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$4(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View view) {
        // Unlike the edit, delete and close handlers, this one does not finish, so the preview
        // stays open after sharing.
        boolean b = SystemShareUtils.shareFile(dialog, dialog.filePath);
        Logger.d("PreviewVideoDialog", b ? "分享成功" : "分享失败");
        XBEventUtils.logButtonClick(b ? 1 : 0, "iv_share", "PreviewVideoDialog");
    }
}
