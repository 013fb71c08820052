package com.garlerix.screen.record.event;

/**
 * Description: 更新水印图标
 */
public class UpdateWatermarkUIEvent {
}
