package com.garlerix.screen.record.event;

/**
 * Description: 新手指引完成了
 */
final public class GuideDoneEvent {
}
