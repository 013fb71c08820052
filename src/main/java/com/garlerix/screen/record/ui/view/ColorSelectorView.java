/*
 * Scrollable set of ItemColorView swatches in ll_container that tracks one selected index into a
 * list of color strings. setColorResList replaces the list, rebuilds the child views and marks the
 * selection. Clicks and selectColor set selectedIndex, refresh every child's selected state and
 * may notify the listener. Each child's tag is a ColorViewBean with its position and color, which
 * is how clicks and string lookups map a view back to an index.
 */
package com.garlerix.screen.record.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @notes 颜色选择器
 */
public class ColorSelectorView extends ScrollView {
    /**
     * Color strings in child order; after updateView, index i here matches child i of container.
     */
    public final ArrayList<String> colors = new ArrayList<>();
    public final LinearLayout container;
    public final Context context;
    /**
     * Optional; while null, selections are only shown and never reported.
     */
    public ISelectColorListener listener;
    /**
     * Starts at 0, so once colors exist a listener is given the first color, which is marked.
     */
    public volatile int selectedIndex = 0;

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_color_selector, this, true);
        container = findViewById(R.id.ll_container);
    }

    public final void notifyListener() {
        // Checks the index against the list, so with no colors loaded nothing is sent. Example:
        // three colors and selectedIndex 1 give the second color.
        if (listener != null && selectedIndex >= 0 && selectedIndex < colors.size()) {
            listener.onColorSelected(colors.get(selectedIndex));
        }
    }

    public void setColorResList(List<String> list) {
        // A null or empty list is ignored, and the previous colors and swatches stay.
        if (list == null || list.size() <= 0) {
            return;
        }
        // An index out of range of the new list falls back to the first color.
        colors.clear();
        colors.addAll(list);
        if (selectedIndex < 0 || selectedIndex >= colors.size()) {
            selectedIndex = 0;
        }
        updateView();
        updateSelection();
    }

    private void updateView() {
        Logger.d("ColorSelectorView", "updateView() called;");
        if (colors == null || colors.size() <= 0) {
            return;
        }
        // Old swatches are removed so each call builds exactly one view per color, in list order.
        container.removeAllViews();
        int position = 0;
        for (String color : colors) {
            ItemColorView v = new ItemColorView(context, null);
            v.setColor(color);
            // The click reads the position from the view's tag, then redraws the selection and
            // always notifies, even when the already selected swatch is clicked again.
            v.setOnClickListener(v1 -> {
                ColorViewBean data = (ColorViewBean) v1.getTag();
                selectedIndex = data.position;
                updateSelection();
                notifyListener();
            });
            ColorViewBean data = new ColorViewBean();
            data.position = position;
            data.colorStr = color;
            v.setTag(data);

            // A fresh ItemColorView has no params yet, so the height from UIUtils.dp2px(context, 24)
            // is applied. The right margin spaces out the items.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) UIUtils.dp2px(context, 24));
            }
            layoutParams.rightMargin = (int) UIUtils.dp2px(context, 10);
            v.setLayoutParams(layoutParams);
            container.addView(v);
            // Counts up once per color, so tag positions run 0 to n-1 and match child indices.
            ++position;
        }
    }

    /**
     * Public entry point; it always notifies the listener when a swatch matches.
     */
    public void setSelectedColorStr(String colorStr) {
        selectColor(colorStr, true);
    }

    public final void selectColor(String colorStr, boolean notify) {
        // Nothing changes when RecordHelper2.logAndCheckEmpty reports true for colorStr.
        if (RecordHelper2.logAndCheckEmpty("setSelectedColorStr() called; colorStr = ", colorStr, "ColorSelectorView", colorStr)) {
            return;
        }
        try {
            // Before any swatches are built, the request is dropped, not kept for later.
            if (container == null || container.getChildCount() <= 0) {
                return;
            }
            // The first child whose tag color equals colorStr wins. The match is exact, case
            // included. An unmatched string leaves selectedIndex as it was.
            for (int i = 0; i < container.getChildCount(); ++i) {
                View v = container.getChildAt(i);
                if (v == null) {
                    continue;
                }
                ColorViewBean data = (ColorViewBean) v.getTag();
                if (data == null) {
                    continue;
                }
                if (colorStr.equals(data.colorStr)) {
                    selectedIndex = i;
                    updateSelection();
                    if (notify) {
                        notifyListener();
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            Logger.e("ColorSelectorView", throwable.getLocalizedMessage(), throwable);
        }
    }

    /**
     * Marks only the child at selectedIndex as selected and clears the rest, which makes
     * ItemColorView swap its icon; an out-of-range index clears them all.
     */
    public final synchronized void updateSelection() {
        try {
            if (container == null || container.getChildCount() <= 0) {
                return;
            }
            for (int i = 0; i < container.getChildCount(); ++i) {
                View v = container.getChildAt(i);
                if (v == null) {
                    continue;
                }
                v.setSelected((i == selectedIndex));
            }
        } catch (Throwable throwable) {
            Logger.e("ColorSelectorView", throwable.getLocalizedMessage(), throwable);
        }
    }

    public void setSelectorListener(ISelectColorListener listener) {
        this.listener = listener;
        // Gives a new listener the current color at once, if colors are loaded.
        notifyListener();
    }

    public interface ISelectColorListener {
        void onColorSelected(String colorStr);
    }

    /**
     * Inner non-static class, so each instance holds a reference to the outer view.
     */
    public class ColorViewBean {
        public int position;
        public String colorStr;
    }
}
