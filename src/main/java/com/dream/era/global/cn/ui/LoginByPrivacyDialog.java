/*
 * Privacy consent dialog shown before login. Its tips text holds two tappable links, one opening
 * the privacy policy page and one the service agreement page. The OK and No buttons record the
 * user's choice through GuideManager and then report it to the optional ICallback. The dialog
 * cannot be cancelled or closed by an outside tap, so only those two buttons close it.
 */
package com.dream.era.global.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.garlerix.sound.record.R;

/**
 * 登录时先告知隐私
 */
public class LoginByPrivacyDialog extends BaseDialog {

    public TextView tvTips;
    public TextView tvOk;
    public TextView tvNo;

    /**
     * Optional; when set, OK calls onConfirm and No calls onCancel after the dialog is dismissed.
     */
    public ICallback callback;

    public static final int DEFAULT_CODE = 0;

    public LoginByPrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_login_privacy;
    }

    @Override
    public final void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvNo = (TextView) findViewById(R.id.tv_no);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        String tips = UIUtils.getString(R.string.login_privacy_tips);
        // Finds where the policy name sits in the tips text; if it is absent, the span falls back
        // to the start of the text.
        int start1 = tips.indexOf(UIUtils.getString(R.string.cn_privacy_policy));
        if (start1 < 0) {
            start1 = 0;
        }
        // A zero length is raised to 1 so the span is never empty; for example, a name found at
        // index 5 with length 4 gives a span over 5 to 9.
        int length1 = UIUtils.getString(R.string.cn_privacy_policy).length();
        if (length1 == 0) {
            length1 = 1;
        }
        int start2 = tips.indexOf(UIUtils.getString(R.string.cn_service_agreement));
        if (start2 < 0) {
            start2 = 0;
        }
        int length2 = UIUtils.getString(R.string.cn_service_agreement).length();
        if (length2 == 0) {
            length2 = 1;
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(tips);
        // The click handlers cast context to Activity, so this dialog must be built with an
        // Activity context.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_PRIVACY_POLICY);
                GlobalCnConfigManager.openWebPage((Activity) context, url, UIUtils.getString(R.string.cn_privacy_policy));
            }
        }, start1, start1 + length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_SERVICE_AGREEMENT);
                GlobalCnConfigManager.openWebPage((Activity) context, url, UIUtils.getString(R.string.cn_service_agreement));
            }
        }, start2, start2 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTips.setText(spannable);
        // The colour runs from the start of the policy link to the end of the agreement link,
        // including the words between them; with start1 = 5, start2 = 12 and length2 = 4 it
        // colours characters 5 to 16. This assumes the policy name comes first in the text.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_2)), start1, start2 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes taps on the ClickableSpans reach their onClick.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again after the colour span is added, so the displayed text includes the colouring.
        tvTips.setText(spannable);

    }

    @Override
    public final void afterBind() {
    }

    @Override
    public final void bindListeners() {
        tvOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The choice is saved before dismissing.
                GuideManager.getInstance().setHasAgreePrivacy(true);
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        tvNo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Declining stores false, which overwrites any earlier agreement.
                GuideManager.getInstance().setHasAgreePrivacy(false);
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

}
