package com.garlerix.screen.record.utils

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where exported recordings go so that the gallery and media apps list them.
 */
class StorageCompat {
    companion object {
        /**
         * The public camera folder (DCIM/Camera), where FileSaveHelper copies files saved to the
         * album.
         */
        fun getSaveDirPath(context: Context?): String {
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            return File(dcim, "Camera").absolutePath + File.separator
        }
    }
}
