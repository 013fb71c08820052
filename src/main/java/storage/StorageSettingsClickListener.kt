/*
 * Handles two buttons of StorageSettingsDialog: code 0 dismisses the dialog, and any other code
 * reloads its storage list while it stays open.
 */
package storage

import android.view.View
import com.garlerix.screen.record.feature.storage.StorageSettingsDialog

class StorageSettingsClickListener(
    private val dialog: StorageSettingsDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> dialog.dismiss()

            else -> {
                dialog.loadStorageList()
            }
        }
    }

}
