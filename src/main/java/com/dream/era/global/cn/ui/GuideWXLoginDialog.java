/*
 * Dialog asking the user to log in with WeiXin: the OK text opens WXLoginActivity, and the close
 * icon just dismisses. bindViews finds both views and blocks dismissal by an outside tap;
 * afterBind attaches the listeners, so it relies on those views having been found first.
 */
package com.dream.era.global.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.sound.record.R;

/**
 * 提示微信登录框
 */
public class GuideWXLoginDialog extends BaseDialog {

    public ImageView ivClose;
    public TextView tvOk;

    public static final int DEFAULT_CODE = 0;

    public GuideWXLoginDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_guide_wx_login;
    }

    @Override
    public final void afterBind() {
        ivClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Starts the login screen from the dialog's context before dismissing, so the
                // activity launch does not depend on the dialog still being shown.
                context.startActivity(new Intent(context, WXLoginActivity.class));
                dismiss();
            }
        });
    }

    @Override
    public final void bindViews() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvOk = (TextView) findViewById(R.id.tv_ok);

        // An outside tap does not close it; only the close icon or OK does.
        setCanceledOnTouchOutside(false);
    }

}
