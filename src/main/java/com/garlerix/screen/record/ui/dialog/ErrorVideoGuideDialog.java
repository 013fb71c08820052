/*
 * Bottom sheet that points the user at a video repair guide. afterBind runs the base setup, looks
 * up its own views, then makes one battery-optimization check. That check decides both the message
 * text and whether the exemption option is visible. It then wires four buttons: request the
 * exemption, open the guide URL in WebViewActivity, copy that same URL with a toast, and dismiss.
 * Visibility and text are set only in afterBind, from the state at that moment.
 */
package com.garlerix.screen.record.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.base.BottomDialogBase;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.permission.PermissionHelper;
import com.garlerix.screen.record.utils.SystemShareUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.screen.record.webview.WebViewActivity;
import com.garlerix.sound.record.R;

public class ErrorVideoGuideDialog extends BottomDialogBase {
    /**
     * Passed as the last argument of the toast shown after copying the link.
     */
    public static final int
            NO_VALUE = 0;

    public TextView guideView, optionView, copyGuideView, okView, messageView;

    public ErrorVideoGuideDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_error_video_guide;
    }

    @Override
    public void afterBind() {
        // The base setup runs first, before this dialog's views are looked up and wired.
        super.afterBind();
        optionView = findViewById(R.id.tv_opt);
        guideView = findViewById(R.id.tv_guide);
        copyGuideView = findViewById(R.id.tv_copy_guide);
        okView = findViewById(R.id.tv_ok);
        messageView = findViewById(R.id.tv_msg2);

        // The cast needs an Activity context. A false result shows the option with the combined
        // tips text and logs a "show" event. A true result hides the option and shows only the
        // second tip.
        boolean isIgnoringBatteryOptimizations = PermissionHelper.isIgnoringBatteryOptimizations((Activity) context);
        if (!isIgnoringBatteryOptimizations) {
            optionView.setVisibility(View.VISIBLE);
            messageView.setText(UIUtils.getString(R.string.error_video_all_tips));
            XBEventUtils.logIgnoreBatteryOpt("show");
        } else {
            optionView.setVisibility(View.GONE);
            messageView.setText(UIUtils.getString(R.string.error_video_tips2));
        }

        optionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Only starts the system request and logs a "click" event; the dialog stays open,
                // and its text and option visibility are not updated here.
                PermissionHelper.requestIgnoreBatteryOptimizations((Activity) context);
                XBEventUtils.logIgnoreBatteryOpt("click");
            }
        });

        guideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Opens the guide page titled with the repair_video string; the copy button below
                // uses the same URL resource, so both lead to one address.
                context.startActivity(WebViewActivity.buildIntent((Activity) context, UIUtils.getString(R.string.url_repair_video), UIUtils.getString(R.string.repair_video)));
            }
        });

        copyGuideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                SystemShareUtils.copyToClipboard(UIUtils.getString(R.string.url_repair_video));
                RecordHelper2.showToast(R.string.had_copy, context, NO_VALUE);
            }
        });

        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });
    }
}
