/*
 * Carries three public flags, all false by default, that the receiver reads.
 */
package com.garlerix.screen.record.event;

/**
 * Description: 更新视频列表
 */
public class UpdateVideoEvent {
    public boolean onlyNotifyDataSetChanged = false;
    public boolean isPreFetch = false;
    public boolean isAdRefresh = false;
}
