package com.garlerix.screen.record.ad;

import com.dream.era.ad.api.config.IAdCodeConfig;
import com.dream.era.common.SharePrefHelper;

/**
 * Ad code settings of the app.
 */
public class ADCodeUtils {

    /**
     * Ad type picked on the debug About page (0 test, 1 common online, 2 huawei online, 3 huawei
     * test), kept under "debug_ad_type".
     */
    public static int debugAdType = SharePrefHelper.getInstance().getInt(1, "debug_ad_type");

    private static final IAdCodeConfig adCodeConfig = new ADCodeConfig();

    public static int getDebugAdType() {
        return debugAdType;
    }

    public static IAdCodeConfig getAdCodeApi() {
        return adCodeConfig;
    }
}
