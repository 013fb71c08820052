/*
 * Reward-ad listener that overrides nothing, keeping EmptyRewardAdListener's behaviour unchanged.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.ad.api.empty.EmptyRewardAdListener;

class WatermarkSettingActivity$15 extends EmptyRewardAdListener {
}
