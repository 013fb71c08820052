/*
 * Opens the main activity on its audio tab by passing key_tab_position TAB_AUDIO, then closes the
 * preview; this is a plain click listener without the debouncing base.
 */
package com.garlerix.screen.record.ui.dialog;

import android.view.View;

import com.garlerix.screen.record.utils.ScrUtils;

import java.util.HashMap;

class PreviewVideoDialog$6 implements View.OnClickListener {
    public final PreviewVideoDialog dialog;

    public PreviewVideoDialog$6(PreviewVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key_tab_position", "TAB_AUDIO");
        ScrUtils.startMainActivity(dialog, params);
        dialog.finish();
    }
}
