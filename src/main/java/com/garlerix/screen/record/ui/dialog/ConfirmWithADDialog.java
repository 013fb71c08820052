/*
 * Dialog with ok, cancel and VIP buttons plus a title and a tips line. bindViews looks up the five
 * views and clears both texts. bindListeners attaches handlers: ok and cancel both dismiss, and
 * the VIP button opens the VIP page before dismissing, so no choice is reported back to a caller.
 */
package com.garlerix.screen.record.ui.dialog;

import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.garlerix.sound.record.R;

public class ConfirmWithADDialog extends BaseDialog {
    public static final int DEFAULT_POSITION = 0;
    public TextView okView;
    public TextView cancelView;
    public TextView vipView;
    public TextView titleView;
    public TextView tipsView;

    @Override
    public final void afterBind() {

    }

    @Override
    public final void bindViews() {
        // bindListeners reads these fields, so it depends on this method having run first.
        okView = findViewById(R.id.tv_ok);
        cancelView = findViewById(R.id.tv_no);
        vipView = findViewById(R.id.tv_vip);
        titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);

        // Both texts are set to null, which leaves them empty.
        titleView.setText(null);
        tipsView.setText(null);
    }

    @Override
    public final void bindListeners() {
        okView.setOnClickListener(new ConfirmWithADDialog$1(this));

        cancelView.setOnClickListener(new ConfirmWithADDialog$2(this));

        vipView.setOnClickListener(new ConfirmWithADDialog$3(this));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_confirm_with_ad;
    }

    protected ConfirmWithADDialog() {
        super(null);
    }
}
