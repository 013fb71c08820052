/*
 * Sets the static export channel count when the radio group selection changes: the double-channel
 * button gives 2, and any other checked id gives 1.
 */
package com.garlerix.screen.record.ui.view;

import android.widget.RadioGroup;

import com.garlerix.screen.record.ui.EditMainActivity;
import com.garlerix.sound.record.R;

/**
 * 音频通道监听器
 */
public final class AudioChannelListener implements RadioGroup.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        EditMainActivity.exportChannels = i == R.id.rb_double_channel ? 2 : 1;
    }
}
