/*
 * Callback for the rename dialog: cancelling does nothing, and a rename refreshes the title view
 * from the shared videoInfo title, ignoring both string arguments.
 */
package com.garlerix.screen.record.ui.dialog;

class PreviewVideoDialog$2$1 implements RenameFileDialog.IEditTextCallback {
    public final PreviewVideoDialog$2 listener;

    @Override
    public final void onCancel() {
    }

    public PreviewVideoDialog$2$1(PreviewVideoDialog$2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onRenamed(String s, String s2) {
        PreviewVideoDialog dialog = this.listener.dialog;
        dialog.titleView.setText(dialog.videoInfo.title);
    }
}
