package com.garlerix.screen.record.ad.manager;

import com.garlerix.screen.record.recorder.model.VideoInfo;

import java.util.List;

/**
 * Puts native ad items into the video list. No ad SDK is bundled in this build, so the list is
 * left as it is.
 */
public class NativeAdManager {

    public static void insertAds(List<VideoInfo> videoList) {
    }
}
