/*
 * Event that names which floating view's visibility should be updated. isToolsFloatView reports
 * whether that view is one of the tool views.
 */
package com.garlerix.screen.record.event;

import com.garlerix.screen.record.recorder.helper.FloatViewEnum;

/**
 * Description: 更新 Float 可见性
 */
public class UpdateFloatVisibilityEvent {
    private FloatViewEnum mFloatViewEnum;

    /**
     * Carries no view type, so isToolsFloatView gives false.
     */
    public UpdateFloatVisibilityEvent() {
    }

    public UpdateFloatVisibilityEvent(FloatViewEnum floatViewEnum) {
        mFloatViewEnum = floatViewEnum;
    }

    /**
     * True only for the recorder, screenshot, brush and camera views. A null type from the
     * no-argument constructor, or any other enum value, gives false.
     */
    public boolean isToolsFloatView() {
        return mFloatViewEnum == FloatViewEnum.RECORDER_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewEnum.SCREENSHOT_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewEnum.BRUSH_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewEnum.CAMERA_FLOAT_VIEW;
    }
}
