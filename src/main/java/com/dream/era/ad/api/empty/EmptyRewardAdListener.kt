package com.dream.era.ad.api.empty

/**
 * A no-op reward ad listener for when no reward ad is provided: nothing is shown, so nothing is
 * rewarded.
 */
open class EmptyRewardAdListener
