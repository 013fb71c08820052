package com.garlerix.screen.record.event;

/**
 * Description: 自定义录音参数已更新
 */
public class UpdateCustomParamsEvent {
}
