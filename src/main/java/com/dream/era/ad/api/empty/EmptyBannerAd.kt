/*
 * Implements the banner ad interface with no behavior, as a placeholder instance.
 */
package com.dream.era.ad.api.empty

import com.dream.era.ad.api.api.IBannerAdApi

class EmptyBannerAd : IBannerAdApi {
}
