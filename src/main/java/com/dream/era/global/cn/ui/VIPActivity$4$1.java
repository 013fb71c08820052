/*
 * Confirm callback for the call dialog that VIPActivity$4 opens. Confirming opens the web page for
 * WebViewType.TYPE_CALL, titled with the online_service string and using the listener's activity
 * as context; cancelling does nothing.
 */
package com.dream.era.global.cn.ui;

import com.dream.era.common.listener.ICallback;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.model.WebViewType;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.garlerix.sound.record.R;

class VIPActivity$4$1 implements ICallback {

    public final VIPActivity$4 listener;

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onConfirm() {
        GlobalCnConfigManager.openWebPage(listener.activity, GlobalCnConfigManager.getWebViewUrl(WebViewType.TYPE_CALL), UIUtils.getString(R.string.online_service));
    }

    public VIPActivity$4$1(VIPActivity$4 listener) {
        this.listener = listener;
    }
}
