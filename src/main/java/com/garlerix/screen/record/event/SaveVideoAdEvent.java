package com.garlerix.screen.record.event;

/**
 * Description: 保存录屏广告
 */
public class SaveVideoAdEvent {
}
