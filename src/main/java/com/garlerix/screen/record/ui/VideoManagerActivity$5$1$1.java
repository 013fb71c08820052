/*
 * Reward-ad listener that declares no members beyond EmptyRewardAdListener's.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.ad.api.empty.EmptyRewardAdListener;

class VideoManagerActivity$5$1$1 extends EmptyRewardAdListener {
}
