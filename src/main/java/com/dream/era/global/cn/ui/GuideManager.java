package com.dream.era.global.cn.ui;

import com.dream.era.common.SharePrefHelper;

/**
 * Keeps the user's answer to the privacy notice shown before WeChat login.
 */
public class GuideManager {
    private static final String KEY_HAS_AGREE_PRIVACY = "key_login_has_agree_privacy";

    private static final class Singleton {
        private static final GuideManager INSTANCE = new GuideManager();
    }

    public static GuideManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void setHasAgreePrivacy(boolean agree) {
        SharePrefHelper.getInstance().putBoolean(KEY_HAS_AGREE_PRIVACY, agree);
    }
}
