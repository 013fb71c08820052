/*
 * Toggles the dialog's noRemind flag on each click and mirrors it in the icon's selected state;
 * onDestroy later persists the flag.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

class PreviewVideoDialog$1 implements View.OnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$1(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.noRemind = !this.dialog.noRemind;
        dialog.noRemindIcon.setSelected(this.dialog.noRemind);
    }
}
