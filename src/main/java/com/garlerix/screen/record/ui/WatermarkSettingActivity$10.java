/*
 * Border colour selector callback: stores the picked colour string as the activity's border colour
 * and redraws the preview.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.ui.view.ColorSelectorView;

class WatermarkSettingActivity$10 implements ColorSelectorView.ISelectColorListener {
    public final WatermarkSettingActivity activity;

    public WatermarkSettingActivity$10(final WatermarkSettingActivity activity) {
        this.activity = activity;
    }

    @Override // com.garlerix.screen.record.ui.view.ColorSelectorView.ISelectColorListener
    public final void onColorSelected(String color) {
        Logger.d("WatermarkSettingActivity", "onSelected() 选中颜色");
        this.activity.borderColor = color;
        // refreshUi parses the string with Color.parseColor; an unparseable value is logged and
        // the border background is left as it was.
        this.activity.refreshUi();
    }
}
