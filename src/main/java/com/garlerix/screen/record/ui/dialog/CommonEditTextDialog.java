/*
 * Dialog with one text field prefilled from a given string, plus confirm and cancel buttons. The
 * confirm listener delivers the trimmed, non-empty text through IEditTextCallback.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.garlerix.sound.record.R;

public class CommonEditTextDialog extends BaseDialog {
    /**
     * Initial contents of the edit field, set in bindViews rather than shown as a heading.
     */
    public final String title;
    /**
     * May be null; the confirm listener checks it before calling.
     */
    public final IEditTextCallback callback;
    public EditText etTitle;
    public TextView okView;
    public TextView cancelView;

    public CommonEditTextDialog(Context context, String title, IEditTextCallback callback) {
        super(context);
        this.title = title;
        this.callback = callback;
    }

    @Override
    public final void afterBind() {

    }

    @Override
    public final void bindViews() {
        // bindListeners uses okView and cancelView, so it depends on this lookup having run first.
        etTitle = findViewById(R.id.et_title);
        okView = findViewById(R.id.tv_ok);
        cancelView = findViewById(R.id.tv_no);
        etTitle.setText(title);
    }

    @Override
    public final void bindListeners() {
        okView.setOnClickListener(new CommonEditTextDialog$1(this));

        cancelView.setOnClickListener(new CommonEditTextDialog$2(this));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_common_edit_text;
    }

    /**
     * onConfirm receives the trimmed text, which is never empty.
     */
    public interface IEditTextCallback {
        void onConfirm(String string);

        void onCancel();
    }
}
