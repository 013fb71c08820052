/*
 * Confirm handler for the edit-text dialog: it trims the entered text and rejects empty input with
 * a short toast; otherwise it passes the text to the callback and dismisses the dialog.
 */
package com.garlerix.screen.record.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.sound.record.R;

class CommonEditTextDialog$1 extends DebouncingOnClickListener {
    public final CommonEditTextDialog dialog;

    public CommonEditTextDialog$1(CommonEditTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void doClick(View v) {
        String content = dialog.etTitle.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected, leaving the dialog open; input "
        // a " reaches the callback as "a".
        if (TextUtils.isEmpty(content)) {
            RecordHelper2.showToast(R.string.content_is_not_null, dialog.context, Toast.LENGTH_SHORT);
            return;
        }
        // A null callback still lets the dialog close.
        if (dialog.callback != null) {
            dialog.callback.onConfirm(content);
        }
        dialog.dismiss();
    }
}
