/*
 * Dialog that offers to copy the feedback email address: the close icon only dismisses it, and the
 * copy text copies the address to the clipboard, shows a "copied" toast and dismisses.
 */
package com.dream.era.global.cn.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.config.IAppConfig;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.garlerix.sound.record.R;

/**
 * 反馈回复附加设为vip提示框
 */
public class FeedbackVipGuideDialog extends BaseDialog {

    public ImageView ivClose;
    public TextView tvCopy;

    public static final int DEFAULT_CODE = 0;

    public FeedbackVipGuideDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_feedback_vip_guide;
    }

    @Override
    public final void bindViews() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvCopy = (TextView) findViewById(R.id.tv_copy);

        // Debouncing listeners guard against repeated taps firing the same action twice.
        ivClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dismiss();
            }
        });
        // Tapping outside dismisses this dialog, unlike the login guide dialog.
        setCanceledOnTouchOutside(true);
        tvCopy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The email address comes from GlobalCnConfigManager's web-view URL table under
                // the feedback-email type.
                String email = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_FEEDBACK_EMAIL);
                GlobalConfig globalConfig = GlobalCnConfigManager.config;
                // If the config or its appConfig is null, nothing is copied, yet the toast still
                // reports success and the dialog still closes.
                if (globalConfig != null) {
                    IAppConfig appConfig = globalConfig.appConfig;
                    if (appConfig != null) {
                        appConfig.copyToClipboard(email);
                    }
                }
                XBToast.makeToast(context, 0, UIUtils.getString(R.string.cn_had_copy)).show();
                dismiss();
            }
        });
    }

}
