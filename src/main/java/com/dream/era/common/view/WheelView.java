/*
 * Scrolls a column of fixed-height text rows and tracks which one sits in the middle. setItems
 * pads the list with blank rows and rebuilds the TextViews, and onScrollChanged recolors the
 * centered row while scrolling. A touch release starts scrollStopCheck, which polls until the
 * scroll position settles and then calls snap to align a row and notify the listener.
 * selectedIndex is shared by all of these and always counts the leading blank row.
 */
package com.dream.era.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing three rows, the middle one selected. One blank row pads each end, so
 * the listener's selectedIndex is the list position plus one.
 */
public class WheelView extends ScrollView {

    private static final int OFFSET = 1;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int SELECTED_COLOR = Color.parseColor("#FF1C1B1F");
    private static final int NORMAL_COLOR = Color.parseColor("#FFBBBBBB");

    private final LinearLayout container;
    private final int itemHeight;
    private final List<String> items = new ArrayList<>();
    private int selectedIndex = OFFSET;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Checks every 50 ms whether scrolling stopped, then snaps to the nearest row.
     */
    private final Runnable scrollStopCheck = new Runnable() {
        // -1 marks that no reading has been taken yet, so the first run normally reposts once
        // before it can snap.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // Two equal readings 50 ms apart count as stopped; lastY is reset so the next touch
            // release starts fresh.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            snap();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Row height in pixels; at density 2.75 the 40 dp give 110 px.
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < OFFSET; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setSingleLine(true);
            textView.setText(item);
            container.addView(textView);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Sizes the view to three rows, but only when layout params already exist, so calling
            // setItems before the view has params leaves its height alone.
            params.height = itemHeight * (OFFSET * 2 + 1);
            setLayoutParams(params);
        }
        refreshColors();
    }

    /**
     * Selects the list position (0-based) without calling the listener.
     */
    public void setSeletion(int position) {
        selectedIndex = position + OFFSET;
        refreshColors();
        // Posted so the scroll runs after the new rows are laid out; scrolling down by position
        // rows puts list item position in the middle, since the blank row sits above it.
        post(() -> scrollTo(0, position * itemHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At itemHeight 110, t = 130 rounds to 1, giving index 2, which is list position 1; only
        // colors change here, and the listener is told in snap.
        int index = Math.round((float) t / itemHeight) + OFFSET;
        if (index != selectedIndex && index < items.size() - OFFSET) {
            selectedIndex = index;
            refreshColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing any pending check first keeps a single check queued even after repeated
            // releases.
            removeCallbacks(scrollStopCheck);
            post(scrollStopCheck);
        }
        return super.onTouchEvent(ev);
    }

    private void snap() {
        // Clamps to the real items: with 5 items the padded list has 7 entries, and position stays
        // within 0..4.
        int position = Math.max(0, Math.min(Math.round((float) getScrollY() / itemHeight), items.size() - OFFSET * 2 - 1));
        smoothScrollTo(0, position * itemHeight);
        selectedIndex = position + OFFSET;
        refreshColors();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex);
        }
    }

    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /**
     * Told the selected row after scrolling stops; selectedIndex is the list position plus one.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex) {
        }
    }
}
