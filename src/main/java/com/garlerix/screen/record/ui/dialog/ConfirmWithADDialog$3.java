/*
 * Click handler for the VIP button: it opens the VIP page with the dialog's context and a null
 * second argument, then dismisses the dialog.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.dream.era.global.api.GlobalSDK;

class ConfirmWithADDialog$3 implements View.OnClickListener {
    public final ConfirmWithADDialog dialog;

    public ConfirmWithADDialog$3(ConfirmWithADDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        GlobalSDK.openVipPage(dialog.context, null);
        dialog.dismiss();
    }
}
