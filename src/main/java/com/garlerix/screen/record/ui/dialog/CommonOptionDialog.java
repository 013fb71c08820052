/*
 * Bottom dialog listing selectable options. It inflates one row per ItemCore in the given
 * CommonData, showing the item's title and optional description, and marks each row whose id
 * equals selectedValue. Each row's click goes to a listener built with this dialog and that item.
 * Tapping the outer container dismisses the dialog, and with null or empty data the dialog
 * dismisses itself during construction without building rows.
 */
package com.garlerix.screen.record.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.era.common.base.BottomDialogBase;
import com.garlerix.screen.record.recorder.model.ItemCore;
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback;
import com.garlerix.sound.record.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class CommonOptionDialog<T> extends BottomDialogBase {
    public final LinearLayout containerView;
    public final LinearLayout groupView;
    public final TextView titleView;
    public final TextView tipsView;
    public final IOptionDialogCallback callback;
    public final LayoutInflater inflater;

    public CommonOptionDialog(final Activity activity, CommonData data,
                              final IOptionDialogCallback callback) {
        super(activity);
        this.callback = callback;

        containerView = findViewById(R.id.ll_container);
        groupView = findViewById(R.id.ll_group);
        titleView = findViewById(R.id.tv_title);
        tipsView = findViewById(R.id.tv_tips);
        // The inflater is taken from the dialog's context and reused for every row.
        inflater = LayoutInflater.from(context);

        // The final fields above must be assigned before this early return; on this path the
        // title, tips and rows stay unset.
        if (data == null || data.items == null || data.items.size() <= 0) {
            dismiss();
            return;
        }

        titleView.setText(data.title);
        String tips = data.tips;
        // Null or empty tips hide the view; CommonData's constructor always sets tips to an empty
        // string, so data built that way never shows tips.
        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        }

        containerView.setOnClickListener(new CommonOptionDialog$1(this));

        // Rows follow the set's iteration order, which is insertion order for a LinkedHashSet.
        // Null entries are skipped, so a set holding only null shows an empty list.
        Set<ItemCore> items = data.items;
        for (final ItemCore item : items) {
            if (item == null) {
                continue;
            }

            // Inflated without a parent, so each row is built on its own before addView attaches
            // it.
            final View optionView = inflater.inflate(R.layout.item_dialog, null);
            final TextView nameView = optionView.findViewById(R.id.tv_name);
            final TextView describeView = optionView.findViewById(R.id.tv_describe);
            final ImageView radioView = optionView.findViewById(R.id.iv_rb);

            nameView.setText(item.title);
            String describe = item.desc;
            // An empty description hides its line, so the row shows only the title.
            if (!TextUtils.isEmpty(describe)) {
                describeView.setVisibility(View.VISIBLE);
                describeView.setText(describe);
            } else {
                describeView.setVisibility(View.GONE);
            }

            // Selection compares option ids, which is what the settings store (the countdown id 1
            // is 3 s), so every item sharing selectedValue is shown as selected.
            boolean isSelected = data.selectedValue == item.id;
            radioView.setImageResource(isSelected ? R.drawable.ic_rb_selected : R.drawable.ic_rb_normal);
            // Each row gets its own listener carrying the item it represents.
            optionView.setOnClickListener(new CommonOptionDialog$2(this, item));
            groupView.addView(optionView);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_video_definition;
    }


    public static class CommonData<T> {
        public final String title;
        public final String tips;
        public final Set<ItemCore> items;
        /**
         * Not final, but rows read it only while the dialog is being built.
         */
        public int selectedValue;

        /**
         * Takes a raw LinkedHashSet, so its insertion order fixes the row order; selectedValue is
         * later compared with each item's id.
         */
        public CommonData(String title, LinkedHashSet list, int selectedValue) {
            this.title = title;
            this.tips = "";
            this.items = list;
            this.selectedValue = selectedValue;
        }
    }
}
