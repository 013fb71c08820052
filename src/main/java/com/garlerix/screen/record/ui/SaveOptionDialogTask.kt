/*
 * Saves the dialog's audio file to the storage folder when flag is true, or to the music folder
 * otherwise, then posts the outcome to the dialog's main handler.
 */
package com.garlerix.screen.record.ui

import com.garlerix.screen.record.ui.dialog.SaveOptionDialog
import com.garlerix.screen.record.ui.dialog.SaveResultRunnable
import com.garlerix.screen.record.utils.FileSaveHelper

class SaveOptionDialogTask(
  val flag: Boolean,
  val dialog: Any
) : Runnable {

  override fun run() {
    // dialog is typed Any, so an argument that is not a SaveOptionDialog throws ClassCastException
    // here.
    val dialog = this.dialog as SaveOptionDialog
    val context = dialog.context
    val videoInfo = dialog.audioInfo
    val success: Boolean
    if (flag) {
      // audioInfo must be set, or the !! throws before any save.
      success = FileSaveHelper.saveToStorageDir(context, videoInfo!!.filePath)
    } else {
      success = FileSaveHelper.saveToMusicDir(context, videoInfo!!.filePath)
    }
    dialog.mainHandler.post(SaveResultRunnable(success, dialog, flag))
  }
}
