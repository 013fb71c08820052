/*
 * Handles a click for the owner activity: action 0 refreshes its display, and any other action
 * finishes it.
 */
package com.garlerix.screen.record.ui

import android.view.View

class ChangeSpeedActivity2ClickListener(
  val owner: ChangeSpeedActivity2,
  val action: Int
): View.OnClickListener {

  override fun onClick(v: View) {
    when (action) {
      0 -> {
        owner.refreshDisplay()
      }
      else -> {
        owner.finish()
      }
    }
  }
}
