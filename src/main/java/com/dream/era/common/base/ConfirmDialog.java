/*
 * Confirmation dialog built on BaseDialog. It shows a title and a message, takes its button labels
 * from CommonManager.config, and uses its Style to pick one of three layouts. Confirm runs the
 * optional callback's onConfirm and then dismisses; cancel only dismisses.
 */
package com.dream.era.common.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dream.era.common.CommonConfig;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.listener.ICallback;
import com.dream.era.common.manager.CommonManager;
import com.garlerix.sound.record.R;

public class ConfirmDialog extends BaseDialog {

	public final ICallback callback;
	public final String title;
	public final String message;

	public TextView okButton;
	public TextView cancelButton;
	public TextView titleView;
	public TextView tipsView;
	public final Style style;

	/**
	 * Uses the COMMON style, which getLayoutId maps to the default confirm layout.
	 */
	public ConfirmDialog(Context context, String title, String content, ICallback callback) {
		super(context);
        this.style = Style.COMMON;
		this.callback = callback;
		this.title = title;
		this.message = content;
	}

    public ConfirmDialog(Context context, String title, String content, Style style, ICallback callback) {
        super(context);
        this.callback = callback;
        this.title = title;
        this.message = content;
        this.style = style;
    }

	@Override
	public void bindViews() {
		// Runs from BaseDialog.onCreate before bindListeners, so the buttons are found before
		// listeners are attached to them.
		this.okButton = (TextView)this.findViewById(R.id.tv_ok);
		this.cancelButton = (TextView)this.findViewById(R.id.tv_no);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.tipsView = (TextView)this.findViewById(R.id.tv_tips);
		this.titleView.setText(this.title);
        this.tipsView.setText(this.message);

		Application application = CommonManager.application;
		CommonConfig config = CommonManager.config;
		String confirmText = config.confirmName;
		String cancelText = config.cancelName;

		// TextUtils.isEmpty treats null and empty text alike, so either one falls back to a fixed
		// English label.
		if (TextUtils.isEmpty(confirmText)) {
			confirmText = "confirm";
		}

		if (TextUtils.isEmpty(cancelText)) {
			cancelText = "cancel";
		}

		this.okButton.setText(confirmText);
		this.cancelButton.setText(cancelText);
	}

	@Override
	public final void afterBind() {
	}

	@Override
	public final void bindListeners() {
		this.okButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View view) {
				// The callback may be null; the dialog is dismissed either way, after onConfirm
				// returns.
				if (null != ConfirmDialog.this.callback) {
					ConfirmDialog.this.callback.onConfirm();
				}

				ConfirmDialog.this.dismiss();
			}
		});
		this.cancelButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(View view) {
				// Cancel never notifies the callback.
				ConfirmDialog.this.dismiss();
			}
		});
	}

	@Override
	public int getLayoutId() {
        // WHITE and CENTER each have their own layout; COMMON, or a null style, uses
        // dialog_confirm.
        if (this.style == ConfirmDialog.Style.WHITE) {
            return R.layout.dialog_confirm2;
        }
        return this.style == ConfirmDialog.Style.CENTER ? R.layout.dialog_confirm_center : R.layout.dialog_confirm;
    }

    public enum Style {
        COMMON,
        WHITE,
        CENTER,
    }
}
