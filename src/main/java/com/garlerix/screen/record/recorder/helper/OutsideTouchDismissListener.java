/*
 * Closes the model-selection dialog overlay when a touch lands outside its window; any other touch
 * only has its coordinates logged.
 */
package com.garlerix.screen.record.recorder.helper;

import android.view.MotionEvent;
import android.view.View;

import com.dream.era.common.utils.Logger;

class OutsideTouchDismissListener implements View.OnTouchListener {

    final SelectModelDialogFloatView dialogFloatView;

    OutsideTouchDismissListener(SelectModelDialogFloatView selectModelDialogFloatView) {
        super();
        dialogFloatView = selectModelDialogFloatView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // An outside touch dismisses the dialog, and returning true consumes that event.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Logger.d("SelectModelDialogFloatView", "addMenuView() is outside");
            dialogFloatView.removeView();
            return true;
        }
        Logger.d("SelectModelDialogFloatView", (new StringBuilder("x:")).append(motionEvent.getX()).toString());
        Logger.d("SelectModelDialogFloatView", (new StringBuilder("y:")).append(motionEvent.getY()).toString());
        // Returning false leaves touches inside the window to the dialog's own views.
        return false;
    }

}
