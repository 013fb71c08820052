/*
 * Asks the user to rate the app. bindViews takes its cancel behaviour from PraiseDialogManager's
 * mCanceledOutside flag and wires three buttons. Each button resets the manager's count, then
 * dismisses. Close stops there. Praise opens the market comment page when the context is an
 * AppCompatActivity, otherwise it opens the market. Complaint opens feedback. Leaving by back key
 * or an outside tap goes through none of these listeners, so resetCount is not called on that
 * path.
 */
package com.garlerix.screen.record.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dream.era.common.base.BaseDialog;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.garlerix.screen.record.feature.praise.PraiseDialogManager;
import com.garlerix.screen.record.utils.AppMarketUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.screen.record.utils.market.AppMarketCommentHelper;
import com.garlerix.sound.record.R;

@SuppressLint("NonConstantResourceId")
public class PraiseDialog extends BaseDialog {

    public static final int NO_VALUE = 0;
    public TextView praiseView, complaintView;
    public ImageView closeView;

    public PraiseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_praise;
    }

    @Override
    public void bindViews() {

        // One manager flag drives both the back-key and the outside-touch setting, so the two
        // always agree.
        setCancelable(PraiseDialogManager.getInstance().mCanceledOutside);
        setCanceledOnTouchOutside(PraiseDialogManager.getInstance().mCanceledOutside);
        RelativeLayout dialogRootCv = findViewById(R.id.dialog_container);
        TextView dialogTitle = findViewById(R.id.market_feedback_dialog_title);
        TextView dialogTips = findViewById(R.id.market_feedback_dialog_tips);
        complaintView = findViewById(R.id.tv_market_feedback_dialog_complaint);
        praiseView = findViewById(R.id.tv_market_feedback_dialog_praise);
        closeView = findViewById(R.id.market_feedback_dialog_close);
        ImageView dialogCenterIcon = findViewById(R.id.market_feedback_dialog_center);
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                PraiseDialogManager.getInstance().resetCount();
                dismiss();
            }
        });

        praiseView.setOnClickListener(v -> {
            PraiseDialogManager.getInstance().resetCount();
            dismiss();
            // Reads the dialog's stored context after dismiss(). The instanceof check picks the
            // path, and only the AppCompatActivity path logs the "goto" event.
            Context context1 = PraiseDialog.this.context;
            if (context1 instanceof AppCompatActivity) {
                // Passes this app's own package name, so the comment page opened is the one for
                // this app.
                AppMarketCommentHelper.jumpToMarketComment((AppCompatActivity) context1, context1.getPackageName());
                XBEventUtils.logPraiseDialog("goto", "comment");
            }else{
                AppMarketUtils.openMarket();
            }

        });

        complaintView.setOnClickListener(v -> {
            PraiseDialogManager.getInstance().resetCount();
            dismiss();
            AppMarketUtils.openFeedback();
        });

        // Logged from bindViews once the three listeners are in place.
        XBEventUtils.logPraiseDialog("Show", "PraiseDialog");
    }

    @Override
    public void afterBind() {
    }
}
