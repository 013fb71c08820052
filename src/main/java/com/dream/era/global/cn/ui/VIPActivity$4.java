/*
 * Debounced click listener for VIPActivity's call button that shows a ConfirmDialog with the call
 * title and tips strings. VIPActivity$4$1 reads this listener's activity field to open the service
 * page on confirm.
 */
package com.dream.era.global.cn.ui;

import android.view.View;

import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.sound.record.R;

class VIPActivity$4 extends DebouncingOnClickListener {

    public final VIPActivity activity;

    @Override
    public final void doClick(View v) {
        new ConfirmDialog(this.activity, this.activity.getResources().getString(R.string.call_dialog_title),
                this.activity.getResources().getString(R.string.call_dialog_tips), new VIPActivity$4$1(this)).show();
    }

    public VIPActivity$4(VIPActivity activity) {
        super();
        this.activity = activity;
    }
}
