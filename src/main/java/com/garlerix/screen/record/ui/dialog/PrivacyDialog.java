/*
 * Shows a non-cancellable consent dialog whose text turns the privacy policy and service agreement
 * titles into tappable links. bindViews finds the views, builds the spanned text and logs the show
 * event, and bindListeners wires the accept and decline buttons.
 */
package com.garlerix.screen.record.ui.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.ICallback;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

public class PrivacyDialog extends BaseDialog {
    public static final int DEFAULT_VALUE = 0;

    public ICallback callback;

    public TextView tipsView;
    public TextView okButton;
    public TextView noButton;

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public final void bindViews() {
        TextView titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);
        okButton = findViewById(R.id.tv_ok);
        noButton = findViewById(R.id.tv_no);

        SpannableStringBuilder span = new SpannableStringBuilder();
        // Back presses and outside taps can't dismiss it, so the user must pick one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Context mContext = context;
        String source = mContext.getString(R.string.scr_privacy);
        // A title not found in the text falls back to index 0 and an empty title to length 1, so
        // setSpan always gets a non-empty range. Example: a 14-character title at index 10 links
        // characters 10 to 24.
        int privacyPolicyStart = source.indexOf(mContext.getString(R.string.privacy_policy));
        if (privacyPolicyStart < 0) {
            privacyPolicyStart = 0;
        }
        int privacyPolicyLen = mContext.getString(R.string.privacy_policy).length();
        if (privacyPolicyLen == 0) {
            privacyPolicyLen = 1;
        }
        int userAgreementStart = source.indexOf(mContext.getString(R.string.service_agreement));
        if (userAgreementStart < 0) {
            userAgreementStart = 0;
        }
        int userAgreementLen = mContext.getString(R.string.service_agreement).length();
        if (userAgreementLen == 0) {
            userAgreementLen = 1;
        }

        span.append(source);
        span.setSpan(new PrivacyDialog$1(this), privacyPolicyStart, privacyPolicyStart + privacyPolicyLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new PrivacyDialog$2(this), userAgreementStart, userAgreementStart + userAgreementLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(span);
        // Colors everything from the policy start to the agreement end, including the text between
        // them; e.g. policy at 10 and a 17-character agreement at 27 color 10 to 44. The agreement
        // must not end before the policy starts, or setSpan throws.
        span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary_2)),
                privacyPolicyStart, userAgreementStart + userAgreementLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps reach the ClickableSpans, and the second setText shows the
        // text with the color span added after the first call.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setText(span);

        XBEventUtils.logPrivacyDialog("xb_show");
    }

    @Override
    public final void bindListeners() {
        okButton.setOnClickListener(new PrivacyDialog$3(this));

        noButton.setOnClickListener(new PrivacyDialog$4(this));
    }

    @Override
    public final void afterBind() {

    }
}
