/*
 * Applies a finished rescan on the main thread, where loadVideos posts it. The scanned list goes
 * through NativeAdManager.insertAds, as onCreate's initial list does, and then replaces the
 * contents of videos before the adapter is told to redraw.
 */
package com.garlerix.screen.record.ui;

import com.garlerix.screen.record.ad.manager.NativeAdManager;

import java.util.ArrayList;
import java.util.List;

class VideoManagerActivity$9 implements Runnable {
    public final VideoManagerActivity activity;
    public final List videoList;

    public VideoManagerActivity$9(VideoManagerActivity activity, ArrayList videoList) {
        this.activity = activity;
        this.videoList = videoList;
    }

    @Override
    public final void run() {
        this.activity.videos.clear();
        NativeAdManager.insertAds(this.videoList);
        this.activity.videos.addAll(this.videoList);
        this.activity.adapter.notifyDataSetChanged();
    }
}
