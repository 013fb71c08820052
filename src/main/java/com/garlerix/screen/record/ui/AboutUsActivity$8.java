/*
 * Toggles the debug_forbid_ad flag: it reads the stored value (false when absent), inverts it,
 * shows the new state on forbidAdSwitch, and writes it back under the same key.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.listener.DebouncingOnClickListener;

class AboutUsActivity$8 extends DebouncingOnClickListener {
    public final AboutUsActivity activity;

    public AboutUsActivity$8(AboutUsActivity aboutUsActivity) {
        this.activity = aboutUsActivity;
    }

    @Override
    public final void doClick(View view) {
        boolean wasForbidden = SharePrefHelper.getInstance().getBoolean("debug_forbid_ad", false);
        boolean storedValue;
        boolean selected = !wasForbidden;
        this.activity.forbidAdSwitch.setSelected(selected);
        SharePrefHelper prefHelper = SharePrefHelper.getInstance();
        String key = "debug_forbid_ad";
        // storedValue always equals selected; for example, with no stored key the first tap
        // selects the switch and stores true, and the next tap stores false.
        if (selected) {
            storedValue = true;
        } else {
            storedValue = false;
        }
        prefHelper.putBoolean(key, storedValue);
    }
}
