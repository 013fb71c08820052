package com.garlerix.screen.record.feature.storage

/**
 * Click on one storage row of the storage list.
 */
interface IItemClickListener {
    fun onItemClick(bean: StorageBean?)
}
