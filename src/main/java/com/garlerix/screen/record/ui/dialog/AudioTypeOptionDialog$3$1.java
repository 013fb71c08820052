/*
 * ICallback implementation whose onCancel and onConfirm both do nothing, so either outcome is
 * ignored.
 */
package com.garlerix.screen.record.ui.dialog;

import com.dream.era.common.listener.ICallback;

class AudioTypeOptionDialog$3$1 implements ICallback {
    @Override
    public final void onCancel() {}

    @Override
    public final void onConfirm() {}
}
