/*
 * Shows a guide before crop recording. Tapping the no-remind row flips a per-instance flag and
 * swaps its check icon. Confirm starts crop recording through ScrUtils. Cancel passes the inverse
 * of the flag to CropRecorderManager.enableDialog before dismissing. The flag reaches the manager
 * only on cancel, so confirming or closing ignores whatever the user ticked.
 */
package com.garlerix.screen.record.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.feature.croprecord.CropRecorderManager;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.sound.record.R;

@SuppressLint("NonConstantResourceId")
public class CropRecordGuideDialog extends BaseDialog {
    public static final int NO_VALUE = 0;

    public TextView okView, cancelView;

    public ImageView closeView, noRemindIcon;

    public LinearLayout noRemindLayout;

    /**
     * Starts false for each new dialog instance, and each tap on noRemindLayout inverts it, so two
     * taps bring it back to unchecked.
     */
    public boolean noRemindChecked;

    protected CropRecordGuideDialog() {
        super(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_crop_record_guide;
    }

    @Override
    public void bindViews() {
        cancelView = findViewById(R.id.tv_no);
        okView = findViewById(R.id.tv_ok);
        closeView = findViewById(R.id.iv_close);
        noRemindLayout = findViewById(R.id.ll_no_remind);
        noRemindIcon = findViewById(R.id.iv_no_remind);
    }

    @Override
    public void afterBind() {
        // The icon is set inside the same tap that flips the flag, so the picture always matches
        // the current value.
        noRemindLayout.setOnClickListener(v -> {
            noRemindChecked = !noRemindChecked;
            if (noRemindChecked) {
                noRemindIcon.setImageResource(R.drawable.ic_server_checked_selected);
            } else {
                noRemindIcon.setImageResource(R.drawable.ic_server_checked);
            }
        });

        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The cast requires the dialog's context to be an Activity; any other context
                // makes it throw ClassCastException.
                ScrUtils.startCropRecord((Activity) context);
                dismiss();
            }
        });

        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the negation: a checked box gives enableDialog(false), an unchecked box
                // gives enableDialog(true).
                CropRecorderManager.getInstance().enableDialog(!noRemindChecked);
                dismiss();
            }
        });
    }
}
