/*
 * Shows a loading message that the back key and outside touches cannot close. It ends only through
 * the cancel text or an explicit dismiss call. dismiss also drops any pending timeoutRunnable from
 * the main-thread handler, so a queued auto-close cannot fire after the dialog is gone.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.Logger;
import com.garlerix.sound.record.R;

/**
 * @description 保存加载弹窗
 */
public class SaveLoadingDialog extends BaseDialog {

    public TextView messageText;
    public TextView cancelText;

    public final String message;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dismisses the dialog when run. Because it is created as a field, the same instance can be
     * found and removed later through removeCallbacks.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("SaveLoadingDialog", "initData() 超时，自动关闭");
            dismiss();
        }
    };

    public SaveLoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        Logger.d("SaveLoadingDialog", "dismiss() called;");
        // Removes only posts of this exact Runnable instance; it does nothing if none are pending.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public final void show() {
        super.show();
        Logger.d("SaveLoadingDialog", "show() called;");
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_save_loading;
    }

    @Override
    public final void afterBind() {
        messageText = findViewById(R.id.tv_text);
        cancelText = findViewById(R.id.tv_cancel);

        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        // With both flags off, the cancel text and dismiss are the only ways to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        cancelText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });
    }
}
