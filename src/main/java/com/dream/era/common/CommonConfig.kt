package com.dream.era.common

/**
 * confirmName and cancelName may be null, and every field is mutable.
 */
data class CommonConfig(
        var isDebug: Boolean,
        var confirmName: String?,
        var cancelName: String?,
)
