package com.garlerix.screen.record.ui.fragment

import com.dream.era.ad.api.empty.EmptyRewardAdListener

/**
 * 空的激励广告回调
 */
internal class RewardAdNoopListener : EmptyRewardAdListener()
