/*
 * Holds one process-wide flag that loadVideoInfos sets once it has started the background-music
 * asset copy.
 */
package com.garlerix.screen.record.feature.picker

object AudioPickerUtils {
    var assetsCopied = false
}
