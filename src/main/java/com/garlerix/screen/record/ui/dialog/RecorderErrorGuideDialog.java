/*
 * Error guide dialog built on ConfirmDialog with its own layout offering reset-parameters, restart
 * and go-to-settings buttons. bindViews keeps the base binding, then finds the three buttons and
 * gives each its own listener.
 */
package com.garlerix.screen.record.ui.dialog;

import android.widget.TextView;

import com.dream.era.common.base.ConfirmDialog;
import com.garlerix.sound.record.R;

public class RecorderErrorGuideDialog extends ConfirmDialog {

    public static final int DEFAULT_VALUE = 0;

    public TextView resetParamsButton;
    public TextView restartButton;
    public TextView gotoSettingsButton;

    protected RecorderErrorGuideDialog() {
        super(null, null, null, null);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_recorder_error_guide;
    }

    @Override
    public final void bindViews() {
        // Runs the ConfirmDialog binding before looking up the three extra buttons of this layout.
        super.bindViews();
        this.resetParamsButton = findViewById(R.id.tv_reset_params);
        this.restartButton = findViewById(R.id.tv_restart);
        this.gotoSettingsButton = findViewById(R.id.tv_goto_settings);

        this.resetParamsButton.setOnClickListener(new RecorderErrorGuideDialog$1());

        this.restartButton.setOnClickListener(new RecorderErrorGuideDialog$2());

        this.gotoSettingsButton.setOnClickListener(new RecorderErrorGuideDialog$3());
    }
}
