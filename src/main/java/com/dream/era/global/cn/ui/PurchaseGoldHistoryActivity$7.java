/*
 * Runnable that, when run, builds a toast through XBToast on the application held by
 * GlobalCnConfigManager and shows it.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.utils.XBToast;
import com.dream.era.global.cn.GlobalCnConfigManager;

class PurchaseGoldHistoryActivity$7 implements Runnable {
    PurchaseGoldHistoryActivity$7() {
    }

    @Override
    public void run() {
        XBToast.makeToast(GlobalCnConfigManager.application, 0, null).show();
    }
}
