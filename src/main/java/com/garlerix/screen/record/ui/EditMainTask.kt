/*
 * Runnable for the edit screen: action 0 copies the current audio into the edit temp folder under
 * a unique name and posts the result to the main handler, and any other action syncs the block
 * layout's time and offset to the player position.
 */
package com.garlerix.screen.record.ui

import com.dream.era.common.utils.IOUtils
import com.garlerix.screen.record.utils.AudioFileUtil
import java.io.File

class EditMainTask(
  val owner: EditMainActivity,
  val action: Int
) : Runnable {

  override fun run() {
    when (action) {
      0 -> {
        val activity = owner
        val curPath = activity.currentPath
        val tempFolder = AudioFileUtil.getEditTempDir(activity)
        val copyPrefix = IOUtils.getFileName(curPath, false)
        // The copy is named from the current file name plus -copy and its extension, then passed
        // through getUniquePath.
        val copyPath = IOUtils.getUniquePath(
          File(tempFolder, copyPrefix + "-copy" + IOUtils.getFileExtension(curPath, true))
            .absolutePath)
        val success = IOUtils.copyFile(File(curPath), File(copyPath), false)
        activity.mainHandler.post(MultiTaskRunnable(activity, success, copyPath))
      }
      else -> {
        val activity = owner
        try {
          var current = 0
          // Until the player is prepared the position stays 0, so the layout moves back to the
          // start.
          if (activity.playerPrepared) {
            try {
              current = activity.mediaPlayer!!.getCurrentPosition()
            } catch (e: Throwable) {
              e.printStackTrace()
            }
          }

          activity.audioBlockLayout?.curTime = current.toLong()
          activity.offsetPosition(current.toLong())
        } catch (e: Throwable) {
          e.printStackTrace()
        }
      }
    }
  }
}
