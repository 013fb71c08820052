/*
 * Holds the overlay window state of a model-selection dialog and removes the dialog on request.
 * Both the option callback and the outside-touch listener close it through removeView.
 */
package com.garlerix.screen.record.recorder.helper;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.ui.adapter.CardModel;

import java.util.List;

public class SelectModelDialogFloatView {
    public WindowManager windowManager;
    public View rootView;
    public WindowManager.LayoutParams layoutParams;
    public Context service;
    public RecyclerView recyclerView;
    public List modelList;
    /**
     * Receives each selection from SelectModelOptionCallback after the dialog has been removed.
     */
    public IOptionDialogCallback callback;

    public interface IOptionDialogCallback {
        void onOptionSelected(CardModel cardModel, int i);
    }

    /**
     * Both references are cleared even when removal throws, so later calls skip the removal;
     * synchronized so two closers cannot interleave.
     */
    public synchronized void removeView() {
        WindowManager windowManager = this.windowManager;
        if (!(windowManager == null || this.rootView == null)) {
            try {
                windowManager.removeView(this.rootView);
            } catch (Throwable th) {
                Logger.e("SelectModelDialogFloatView", th.getLocalizedMessage(), th);
            }
        }
        this.windowManager = null;
        this.rootView = null;
    }
}
