/*
 * Passes each entry listed in the edit temp directory from AudioFileUtil to IOUtils.deleteFile; a
 * null listing deletes nothing, and any throwable is printed and swallowed.
 */
package com.garlerix.screen.record.editor

import android.content.Context
import com.dream.era.common.utils.IOUtils
import com.garlerix.screen.record.utils.AudioFileUtil
import java.io.File

object EditTempFileHelper {

    var isClearing = false

    fun clearTempFiles(context: Context) {
        try {
            val tempDir = AudioFileUtil.getEditTempDir(context)
            tempDir.listFiles()?.forEach { file ->
                file?.let { IOUtils.deleteFile(it.absolutePath) }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
