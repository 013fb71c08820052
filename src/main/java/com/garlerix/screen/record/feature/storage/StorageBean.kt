/*
 * Holds one storage location for the storage picker: display name, root path, free and total
 * bytes, and flags for internal storage, current selection and whether it can be chosen. The
 * settings dialog builds these from the device's app directories. The list adapter draws a row
 * from name, path, sizeText and selected, and the click handlers set selected and store the bean
 * as the current storage.
 */
package com.garlerix.screen.record.feature.storage

import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.utils.StorageUtil
import com.garlerix.sound.record.R

class StorageBean(
    //名称
    val name: String,
    //路径
    val path: String?,
    //可用空间
    val availableSize: Long,
    //总空间
    val totalSize: Long,
    //是否是内部存储
    val internalType: Boolean = false,
    //是否被选择
    var selected: Boolean = false,
    //是否启用
    val enabled: Boolean = true,
) {
    override fun toString(): String {
        return """
                name=$name
                path=$path
                availableSize=$availableSize
                totalSize=$totalSize
                isInternalType=$internalType
                isSelected=$selected
                isEnable=$enabled
                """.trimIndent()
    }

    /**
     * Fills the storage_size string resource with the available size first and the total second,
     * each formatted by StorageUtil.formatSize.
     */
    val sizeText: String
        get() {
            return String.format(
                UIUtils.getString(R.string.storage_size), StorageUtil.formatSize(
                    availableSize
                ), StorageUtil.formatSize(totalSize)
            )
        }


    /**
     * Compares all seven properties, including the mutable selected flag, so two beans that differ
     * only in selection are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StorageBean) return false
        if (name != other.name) return false
        if (path != other.path) return false
        if (availableSize != other.availableSize) return false
        if (totalSize != other.totalSize) return false
        if (internalType != other.internalType) return false
        if (selected != other.selected) return false
        if (enabled != other.enabled) return false
        return true
    }

    /**
     * Combines the same seven properties with the 31 multiplier, and a null path counts as 0, so
     * equal beans hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + availableSize.hashCode()
        result = 31 * result + totalSize.hashCode()
        result = 31 * result + internalType.hashCode()
        result = 31 * result + selected.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }


}
