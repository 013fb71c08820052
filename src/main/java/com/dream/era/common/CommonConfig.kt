/*
 * Shared settings: a debug flag plus optional confirm and cancel button labels.
 */
package com.dream.era.common

data class CommonConfig(
        var isDebug: Boolean,
        @JvmField var confirmName: String?,
        @JvmField var cancelName: String?,
)
