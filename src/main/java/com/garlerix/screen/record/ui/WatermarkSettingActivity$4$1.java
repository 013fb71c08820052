/*
 * Callback for the custom text dialog: on confirm it stores the entered text in the activity and
 * shows it in the preview; cancel leaves both unchanged.
 */
package com.garlerix.screen.record.ui;

import com.garlerix.screen.record.ui.dialog.CommonEditTextDialog;

class WatermarkSettingActivity$4$1 implements CommonEditTextDialog.IEditTextCallback {
    public final WatermarkSettingActivity$4 host;

    public WatermarkSettingActivity$4$1(final WatermarkSettingActivity$4 host) {
        this.host = host;
    }

    @Override // com.garlerix.screen.record.ui.dialog.CommonEditTextDialog.IEditTextCallback
    public final void onConfirm(String text) {
        // The text view is set directly rather than through refreshUi, so only the preview text
        // changes.
        this.host.activity.watermarkText = text;
        this.host.activity.watermarkTextView.setText(text);
    }

    @Override // com.garlerix.screen.record.ui.dialog.CommonEditTextDialog.IEditTextCallback
    public final void onCancel() {
    }
}
