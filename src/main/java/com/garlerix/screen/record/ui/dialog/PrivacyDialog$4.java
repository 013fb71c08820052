package com.garlerix.screen.record.ui.dialog;

import android.view.View;

class PrivacyDialog$4 implements View.OnClickListener {
    public final PrivacyDialog dialog;

    public PrivacyDialog$4(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Declining stores nothing, so the dialog shows again on the next launch.
     */
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onCancel();
        }
    }
}
