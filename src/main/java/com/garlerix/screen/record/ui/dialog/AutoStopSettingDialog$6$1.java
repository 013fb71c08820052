/*
 * Receives the duration picker's result: on confirm it writes the chosen seconds into the owning
 * dialog's pending duration and refreshes its summary, while cancel changes nothing.
 */
package com.garlerix.screen.record.ui.dialog;

class AutoStopSettingDialog$6$1 implements PickerDurationDialog.IPickerDurationCallback {
    public final AutoStopSettingDialog$6 owner;

    public AutoStopSettingDialog$6$1(AutoStopSettingDialog$6 owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfirm(long durationSecond) {
        // The picked value need not be one of DURATION_OPTIONS_S, and the duration seek bar is not
        // moved to match it.
        owner.dialog.durationS = durationSecond;
        AutoStopSettingDialog.refreshSummary(owner.dialog);
    }

    @Override
    public final void onCancel() {

    }
}
