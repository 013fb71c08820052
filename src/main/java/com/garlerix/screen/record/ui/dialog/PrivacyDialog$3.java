package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.common.SharePrefHelper;

class PrivacyDialog$3 implements View.OnClickListener {
    public final PrivacyDialog dialog;

    public PrivacyDialog$3(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Agreeing is stored first, so the next launch skips the dialog, then the caller goes on.
     */
    @Override
    public final void onClick(View view) {
        SharePrefHelper.getInstance().putBoolean("key_privacy_agree", true);
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onConfirm();
        }
    }
}
