/*
 * Applies a chosen denoise option by storing its id as the level, syncing the shared option,
 * updating the label and rerunning denoising.
 */
package com.garlerix.screen.record.ui

import com.garlerix.screen.record.recorder.model.ItemCore
import com.garlerix.screen.record.ui.callback.IOptionDialogCallback

class DenoiseOptionCallback(val activity: CompareDenoiseActivity2) :
	IOptionDialogCallback<Any> {
	override fun onOptionSelected(selected: ItemCore<*>?) {
		// A null selection changes nothing.
		selected?.let {
			activity.denoiseLevel = it.id
			CompareDenoiseActivity2.denoiseOption.selectedValue = activity.denoiseLevel
			activity.denoiseTypeText?.let { view ->
				view.text = it.title
			}
			activity.doDenoise(activity.denoiseLevel)
		}
	}
}
