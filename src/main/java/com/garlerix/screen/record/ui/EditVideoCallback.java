/*
 * An ICallback whose cancel does nothing and whose confirm holds all the handling.
 */
package com.garlerix.screen.record.ui;

import com.dream.era.common.listener.ICallback;

class EditVideoCallback implements ICallback {
    public final void onCancel() {
    }

    public final void onConfirm() {
        throw null;
    }
}
