/*
 * Implements IAppConfig with no overrides, using only the interface defaults.
 */
package com.garlerix.screen.record.ad

import com.dream.era.ad.api.config.IAppConfig

class ADAppConfig : IAppConfig
