/*
 * A reward-ad listener that adds nothing to EmptyRewardAdListener and inherits all of its
 * behavior.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.ad.api.empty.EmptyRewardAdListener;

class EditRewardAdListener extends EmptyRewardAdListener {
}
