/*
 * ConfirmDialog subclass that only supplies its own layout; its protected constructor passes null
 * for all four arguments.
 */
package com.garlerix.screen.record.ui.dialog;

import com.dream.era.common.base.ConfirmDialog;
import com.garlerix.sound.record.R;

public class ConfirmCloseDialog extends ConfirmDialog {
    @Override
    public final int getLayoutId() {
        return R.layout.dialog_confirm_close;
    }

    protected ConfirmCloseDialog() {
        super(null, null, null, null);
    }
}
