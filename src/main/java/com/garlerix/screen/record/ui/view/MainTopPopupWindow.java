/*
 * Builds a focusable, wrap-content popup from a layout and wires three of its rows to start
 * activities from the given activity. The constructor only configures and inflates; bindEntry
 * holds the single click behaviour that each row reuses.
 */
package com.garlerix.screen.record.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerix.screen.record.feature.issue.CommonIssueActivity;
import com.garlerix.screen.record.ui.AboutUsActivity2;
import com.garlerix.screen.record.ui.WiFiShareActivity;
import com.garlerix.sound.record.R;

/**
 * The main screen's "more" menu: each entry opens its page and closes the popup.
 */
public class MainTopPopupWindow extends android.widget.PopupWindow {

    public MainTopPopupWindow(final Activity activity) {
        super(activity);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Being focusable lets the popup take key events such as back, so back closes it rather
        // than reaching the activity.
        setFocusable(true);
        // A non-null background lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // With no parent, the layout root's own size params are not applied; the wrap-content
        // width and height set above size the popup.
        View view = LayoutInflater.from(activity).inflate(R.layout.window_main_top_pop, null, false);
        setContentView(view);
        bindEntry(activity, view.findViewById(R.id.tv_main_wifi_share), WiFiShareActivity.class);
        bindEntry(activity, view.findViewById(R.id.tv_main_common_issue), CommonIssueActivity.class);
        bindEntry(activity, view.findViewById(R.id.tv_main_about_us), AboutUsActivity2.class);
    }

    /**
     * The entry must exist in the layout; a missing id gives null here and the constructor fails.
     */
    private void bindEntry(final Activity activity, View entry, final Class<? extends Activity> page) {
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first keeps the popup from still showing over the main screen when the
                // user comes back.
                dismiss();
                activity.startActivity(new Intent(activity, page));
            }
        });
    }
}
