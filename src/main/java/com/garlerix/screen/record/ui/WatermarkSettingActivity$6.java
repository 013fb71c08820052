/*
 * Text colour selector callback: stores the chosen colour string as textColor and redraws the
 * preview.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.ui.view.ColorSelectorView;

class WatermarkSettingActivity$6 implements ColorSelectorView.ISelectColorListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$6(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // com.garlerix.screen.record.ui.view.ColorSelectorView.ISelectColorListener
    public final void onColorSelected(String color) {
        Logger.d("WatermarkSettingActivity", "onSelected() 选中颜色");
        this.activity.textColor = color;
        // A string that Color.parseColor rejects is logged by refreshUi, and the preview keeps its
        // previous text colour.
        this.activity.refreshUi();
    }
}
