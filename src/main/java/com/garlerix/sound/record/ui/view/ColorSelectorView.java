/*
 * Scrollable row of color swatches built from color strings, with one marked as selected by index.
 * setColorResList copies the list, rebuilds one item view per color into the inflated container
 * and marks the selection. setSelectedColorStr finds a swatch by the color string in its tag,
 * selects it and notifies the listener. selectedIndex is the shared state: refreshSelection sets
 * each child's selected flag from it, and notifySelected passes the color at that index to the
 * listener.
 */
package com.garlerix.sound.record.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garlerix.sound.record.R;

import java.util.ArrayList;
import java.util.List;

import n6.ColorItemView;

import p6.Logger;
import p6.DeviceUtils;

/**
 * 颜色选择器
 */
public class ColorSelectorView extends ScrollView {
    public Context context;

    public LinearLayout container;
    /**
     * Position in colorList and among the container's children, which updateView keeps in the same
     * order.
     */
    public volatile int selectedIndex = 0;
    public List<String> colorList = new ArrayList<>();

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_color_selector, this, true);
        container = (LinearLayout) findViewById(R.id.container);
    }

    public void setColorResList(List<String> colorList) {
        // A null or empty list is ignored, leaving the previous colors and views in place.
        if (colorList == null || colorList.size() <= 0) {
            return;
        }

        this.colorList.clear();
        this.colorList.addAll(colorList);
        // The current index survives a new list when it is still in range; with 5 colors and index
        // 7 it resets to 0.
        if (selectedIndex < 0 || selectedIndex >= this.colorList.size()) {
            selectedIndex = 0;
        }
        // Views must exist before refreshSelection can mark one; the listener is not notified
        // here.
        updateView();
        refreshSelection();
    }

    public void setSelectedColorStr(String colorStr){
        Logger.d("ColorSelectorView", "setSelectedColorStr() called; colorStr = " + colorStr);

        if(colorStr == null)    return;

        try {
            if(this.container == null)   return;

            if(container.getChildCount() > 0) {
                for (int i=0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if(child == null)   continue;
                    ColorTag tag = (ColorTag)child.getTag();
                    if(tag == null)  continue;
                    // Matching uses the string stored in each child's ColorTag, so the first child
                    // with an equal string wins; with no match, the selection and listener stay as
                    // they were.
                    if(colorStr.equals(tag.colorStr)){  //选中了
                        this.selectedIndex = i;

                        refreshSelection();

                        notifySelected();


                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e("ColorSelectorView", e.getLocalizedMessage(), e);
        }

    }

    private void updateView() {
        Logger.d("ColorSelectorView", "updateView() called;");

        if (colorList == null || colorList.size() <= 0) {
            return;
        }

        // All old swatches are removed first, so each child's index matches its color's index.
        container.removeAllViews();

        int index = 0;
        for (String color : colorList) {
            int colorSize = 24;

            ColorItemView iv = new ColorItemView(context, color);
            iv.setOnClickListener(new ColorClickListener(this));

            iv.setTag(new ColorTag(index, color));

            // A newly built view may have no layout params yet; in that case width wraps content
            // and height is 24 dp, and the 10 dp right margin spaces the swatches.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) DeviceUtils.dpToPx(context, colorSize));
            }

            lp.rightMargin = (int) DeviceUtils.dpToPx(context, 10);
            iv.setLayoutParams(lp);


            container.addView(iv);

            index++;
        }
    }

    public final synchronized void refreshSelection(){
        try {
            if (container != null && container.getChildCount() > 0) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child == null) continue;
                    if (i == selectedIndex) {  //选中了
                        child.setSelected(true);
                    } else {
                        child.setSelected(false);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e("ColorSelectorView", e.getLocalizedMessage(), e);
        }

    }

    public void setSelectorListener(ColorSelectListener listener) {
        this.selectListener = listener;
        // Setting a listener fires it at once with the current color if the list is non-empty, so
        // the caller learns the initial selection.
        notifySelected();
    }

    public void notifySelected() {
        // The range check makes this a no-op before any colors are set.
        if (selectListener != null && selectedIndex >= 0 && selectedIndex < colorList.size()) {
            selectListener.onColorSelected(colorList.get(selectedIndex));
        }
    }


    public interface ColorSelectListener {
        void onColorSelected(String colorSrc);
    }

    public ColorSelectListener selectListener;


    public class ColorTag{
        public int index;
        public String colorStr;

        public ColorTag(int index, String colorSrc) {
            this.index = index;
            this.colorStr = colorSrc;
        }
    }

}
