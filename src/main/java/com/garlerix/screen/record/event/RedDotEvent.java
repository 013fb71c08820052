package com.garlerix.screen.record.event;

/**
 * Description: 开启/关闭 红点
 */
public class RedDotEvent {
}
