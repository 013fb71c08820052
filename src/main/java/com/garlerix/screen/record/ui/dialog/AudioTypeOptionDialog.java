/*
 * Bottom dialog that only supplies its layout resource and adds no views or listeners of its own;
 * its protected constructor passes null to BottomDialogBase.
 */
package com.garlerix.screen.record.ui.dialog;

import com.dream.era.common.base.BottomDialogBase;
import com.garlerix.sound.record.R;

public class AudioTypeOptionDialog<T> extends BottomDialogBase {
    public static final int DEFAULT_POSITION = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_audio_type_option;
    }

    protected AudioTypeOptionDialog() {
        super(null);
    }
}
