/*
 * Picks and caches the storage location for saved files and formats byte counts for display.
 * getCurrentStorage lazily builds the internal entry, then returns the cached entry if it is
 * internal or still mounted, else rebuilds the internal one.
 */
package com.garlerix.screen.record.utils

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.feature.storage.StorageBean
import com.garlerix.sound.record.R
import java.io.File
import java.util.Locale

object StorageUtil {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * Cached selection, visible across the module and rechecked on every getCurrentStorage call.
     */
    internal var currentStorage: StorageBean? = null

    @JvmStatic
    fun getCurrentStorage(context: Context): StorageBean? {
        if (currentStorage == null) {
            currentStorage = createInternalStorageBean(context)
        }
        currentStorage?.let {
            if (it.internalType) {
                return it
            }
            try {
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState(File(it.path))) {
                    return it
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // the cached storage is no longer mounted, fall back to internal storage
            currentStorage = createInternalStorageBean(context)
        }

        // Null when getExternalFilesDir returns null, since the internal entry then cannot be
        // built.
        return currentStorage
    }

    /**
     * 获取内置sd卡信息，并构建StorageBean
     */
    fun createInternalStorageBean(context: Context): StorageBean? {
        // Free and total bytes are block size times block count, e.g. 4096-byte blocks with 1000
        // available give 4,096,000.
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.let {
            StorageBean(
                UIUtils.getString(R.string.internal_storage)!!,
                it.absolutePath,
                StatFs(it.path).let { fs -> fs.blockSizeLong * fs.availableBlocksLong },
                StatFs(it.path).let { fs -> fs.blockSizeLong * fs.blockCountLong },
                internalType = true,
            )
        }
    }

    fun formatSize(size: Long): String {
        var fileSize = size.toFloat()
        var unitIndex = 0

        // Divides while above 1024, so 1536 becomes " 1.50KB" but exactly 1024 stays " 1024.00B";
        // the index stops at TB.
        while (fileSize > 1024 && unitIndex < UNITS.size - 1) {
            fileSize /= 1024
            unitIndex++
        }

        return String.format(Locale.getDefault(), " %.2f%s", fileSize, UNITS[unitIndex])
    }

    class SDCardInfo {
        /**
         * Returns fixed text with every field empty or zero.
         */
        override fun toString(): String {
            return """
                isExist=false
                path=null
                totalBlocks=0
                freeBlocks=0
                availableBlocks=0
                blockByteSize=0
                totalBytes=0
                freeBytes=0
                availableBytes=0
                """.trimIndent()
        }
    }
}
