/*
 * View click listener in the dialog package, with a single onClick handler.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

class AudioTypeOptionDialog$1 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        throw null;
    }
}
