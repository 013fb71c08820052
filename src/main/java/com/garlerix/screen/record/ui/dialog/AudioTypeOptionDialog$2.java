/*
 * Dialog cancel listener in the dialog package, implementing only
 * DialogInterface.OnCancelListener's onCancel method.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.DialogInterface;

class AudioTypeOptionDialog$2 implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        throw null;
    }
}
