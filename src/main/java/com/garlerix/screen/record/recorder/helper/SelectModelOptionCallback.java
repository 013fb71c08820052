/*
 * Handles a pick in the model-selection dialog: it stores the chosen position in the settings,
 * closes the dialog and forwards the choice.
 */
package com.garlerix.screen.record.recorder.helper;

import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.ui.adapter.CardModel;

class SelectModelOptionCallback implements SelectModelDialogFloatView.IOptionDialogCallback {

    final SelectModelDialogFloatView dialogFloatView;

    @Override
    public void onOptionSelected(CardModel cardModel, int i) {
        ScrSettingDataHelper.getInstance().setCardModelPosition(i);
        dialogFloatView.removeView();
        // removeView leaves the callback field in place, but it must be non-null here.
        dialogFloatView.callback.onOptionSelected(cardModel, i);
    }

    SelectModelOptionCallback(SelectModelDialogFloatView selectModelDialogFloatView) {
        super();
        dialogFloatView = selectModelDialogFloatView;
    }
}
