/*
 * Handles AudioSortDialog clicks by action code: 0 cancels, 1 commits the dialog's pending sort
 * key and order to AudioSortHelper and shared preferences, 2 to 4 pick a sort key, 5 picks order 0
 * and any other code picks order 1.
 */
package com.garlerix.screen.record.ui.dialog

import android.view.View
import com.dream.era.common.SharePrefHelper
import com.garlerix.screen.record.feature.AudioSortHelper

class AudioSortButtonListener(val dialog: AudioSortDialog, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog.callback?.onCancel()
                dialog.dismiss()
            }

            1 -> {
                val type: String = dialog.sortKey
                // Preferences are written only when the value differs, so confirming an unchanged
                // choice stores nothing.
                if (AudioSortHelper.sortType != type) {
                    AudioSortHelper.sortType = type
                    SharePrefHelper.getInstance()
                        .putString("audio_sort_type", AudioSortHelper.sortType)
                }
                val value: Int = dialog.sortOrder
                if (AudioSortHelper.sortValue != value) {
                    AudioSortHelper.sortValue = value
                    SharePrefHelper.getInstance()
                        .putInt(AudioSortHelper.sortValue, "audio_sort_value")
                }
                // The callback fires after both values are saved, so onConfirm sees the new
                // AudioSortHelper state.
                dialog.callback?.onConfirm()
                dialog.dismiss()
            }

            2 -> {
                dialog.applySortKey("audio_sort_by_name")
            }

            3 -> {
                dialog.applySortKey("audio_sort_by_date")
            }

            4 -> {
                dialog.applySortKey("audio_sort_by_duration")
            }

            5 -> {
                dialog.applySortOrder(0)
            }

            else -> {
                dialog.applySortOrder(1)
            }
        }
    }
}
