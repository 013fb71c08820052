package com.garlerix.sound.record.event;

import z5.FloatViewType;

/**
 * Description: 更新 Float 可见性
 */
public class UpdateFloatVisibilityEvent {
    private FloatViewType mFloatViewEnum;

    public UpdateFloatVisibilityEvent(FloatViewType floatViewEnum) {
        mFloatViewEnum = floatViewEnum;
    }

    /**
     * True only for the recorder, screenshot, brush and camera types. Any other value, including
     * null, gives false.
     */
    public boolean isToolsFloatView() {
        return mFloatViewEnum == FloatViewType.RECORDER_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewType.SCREENSHOT_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewType.BRUSH_FLOAT_VIEW ||
                mFloatViewEnum == FloatViewType.CAMERA_FLOAT_VIEW;
    }
}
