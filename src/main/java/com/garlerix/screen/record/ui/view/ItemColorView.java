/*
 * Rounded color swatch whose inner status icon shows a check drawable when selected and a plain
 * white rounded drawable when not.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.sound.record.R;

/**
 * @notes 颜色选择器
 */
public class ItemColorView extends RelativeLayout {
    public String color;
    public Context context;
    public ImageView statusIcon;

    public ItemColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before setSelected, which reads the color, context and statusIcon set here; each
     * call inflates item_color_selector into this view again.
     */
    public void setColor(String color) {
        this.color = color;
        this.context = getContext();
        LayoutInflater.from(context).inflate(R.layout.item_color_selector, this, true);
        statusIcon = findViewById(R.id.iv_status);
        statusIcon.setBackground(UIUtils.createRoundDrawable((int) UIUtils.dp2px(context, 14), "#FFFFFFFF"));
        this.setBackground(UIUtils.createRoundDrawable((int) UIUtils.dp2px(context, 24), color));
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        Drawable drawable;
        if (selected) {
            // Exact, case-sensitive match: only "#FFFFFFFF" gets ic_right_gray, and "#ffffffff"
            // would get ic_right_white.
            if (color.equals("#FFFFFFFF")) {
                drawable = context.getDrawable(R.drawable.ic_right_gray);
            } else {
                drawable = context.getDrawable(R.drawable.ic_right_white);
            }
            statusIcon.setBackground(drawable);
        } else {
            // Restores the same white rounded icon background that setColor gives first.
            statusIcon.setBackground(UIUtils.createRoundDrawable((int) UIUtils.dp2px(context, 14), "#FFFFFFFF"));
        }
    }
}
