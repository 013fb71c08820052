package com.garlerix.screen.record.ui.view;

import android.widget.PopupWindow;

/**
 * The audio item's menu; its callers use only the listener, which MoreMenuDialog2 reports to.
 */
public class MenuPopupWindow extends PopupWindow {

    public interface IMenuPopupListener {
        /**
         * An action that keeps the item (edit, save, ringtone) was done.
         */
        void onPrimaryAction();

        /**
         * The item was deleted.
         */
        void onSecondaryAction();

        void onClose();
    }
}
