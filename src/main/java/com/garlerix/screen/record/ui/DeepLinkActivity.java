/*
 * Forwards deep-link intents, on first launch and on re-delivery, to the right entry screen. Each
 * intent is stored in ToolsHelper.pendingIntent first. If the privacy agreement is not recorded,
 * it starts SplashActivity in a new task; otherwise it starts the main activity. It then finishes
 * either way.
 */
package com.garlerix.screen.record.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.BaseActivity;
import com.garlerix.screen.record.tools.ToolsHelper;
import com.garlerix.screen.record.utils.ScrUtils;

public class DeepLinkActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleSchema(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleSchema(intent);
    }

    public final void handleSchema(Intent pendingIntent) {
        // Stored on every call, whichever branch follows.
        ToolsHelper.pendingIntent = pendingIntent;
        // A missing preference reads as false, which sends the user to the splash screen.
        final boolean agree = SharePrefHelper.getInstance().getBoolean("key_privacy_agree", Boolean.FALSE);
        if (!agree) {
            Logger.d("DeepLinkActivity", "handSchema() 隐私弹窗没同意，进入 splash 页面");
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            ScrUtils.startMainActivity(this, null);
            finish();
        }
    }
}
