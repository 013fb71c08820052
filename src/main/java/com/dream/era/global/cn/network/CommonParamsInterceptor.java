/*
 * OkHttp interceptor that stamps each request of its client with the current token header and a
 * fixed set of app and device query parameters, then passes the rewritten request on. The token
 * comes from WeiXinManager and the ad type from GlobalCnConfigManager on every call. Later changes
 * to either therefore show up on the next request without rebuilding the client.
 */
package com.dream.era.global.cn.network;

import android.os.Build;

import com.dream.era.common.utils.AppUtils;
import com.dream.era.global.api.config.GlobalConfig;
import com.dream.era.global.api.config.IAppConfig;
import com.dream.era.global.cn.GlobalCnConfigManager;
import com.garlerix.sound.record.wxapi.WeiXinManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // addHeader appends, so a request that already carries a token header ends up with two.
        Request compressedRequest = originalRequest.newBuilder()
                .addHeader("token", WeiXinManager.getInstance().token)
                .build();

        GlobalConfig globalConfig = GlobalCnConfigManager.config;
        IAppConfig appConfig;
        String adType;
        // A missing config, a missing app config or a null ad type all yield an empty adType
        // parameter instead of a failure.
        if (globalConfig == null || (appConfig = globalConfig.appConfig) == null || (adType = appConfig.getAdType()) == null) {
            adType = "";
        }

        // Add common parameters to the query of the request
        HttpUrl originalUrl = compressedRequest.url();

        // Parameters are appended after any the endpoint already has, e.g.
        // token=…&version_code=…&…&adType=. A name that is already present is repeated rather than
        // replaced.
        HttpUrl originalHttpUrl = originalUrl.newBuilder()
                .addEncodedQueryParameter("version_code", String.valueOf(AppUtils.getVersionCode()))
                .addEncodedQueryParameter("version_name", AppUtils.getVersionName())
                .addEncodedQueryParameter("channel", AppUtils.getChannel())
                .addEncodedQueryParameter("device_brand", android.os.Build.BRAND)
                .addEncodedQueryParameter("system_model", android.os.Build.MODEL)
                .addEncodedQueryParameter("os_version", String.valueOf(android.os.Build.VERSION.SDK_INT))
                .addEncodedQueryParameter("os_version_name", Build.VERSION.RELEASE)
                .addEncodedQueryParameter("os_version_language", Locale.getDefault().getLanguage())
                .addEncodedQueryParameter("adType", adType)
                .build();

        // Build a new request with the common parameters
        Request newRequest = compressedRequest.newBuilder()
                .url(originalHttpUrl)
                .build();

        return chain.proceed(newRequest);
    }
}
