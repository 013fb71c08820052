package com.dream.era.global.cn.network;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.dream.era.common.manager.CommonManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * System property that points the app server's requests at another base URL (scheme, host and
     * port), e.g. a stand-in on this machine; without it the server's own URL is used.
     */
    public static final String KEY_BASE_URL = "soundservice.base_url";
    /**
     * System property that points the link-extraction requests at another base URL the same way.
     */
    public static final String KEY_LINK_BASE_URL = "promptservice.base_url";
    public static final String DEFAULT_BASE_URL = "https://www.soundservice.example";
    public static final String DEFAULT_LINK_BASE_URL = "https://promptservice.example";

    public final Retrofit retrofit;

    public RetrofitClient() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(DEFAULT_BASE_URL);

        // Interceptors run in the order they are added. The base URL is chosen first, and the common
        // parameters are applied before the inspection interceptor sees the request.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor())
                .addInterceptor(new CommonParamsInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS);

        // The inspection interceptor is added only if the application context is already set when
        // this client is first built.
        if (CommonManager.appContext != null) {
            clientBuilder.addInterceptor(new ChuckerInterceptor(CommonManager.appContext));
        }

        OkHttpClient client = clientBuilder.build();

        retrofit = builder
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * instance is created when Singleton is first accessed, and class initialization guarantees it
     * is built once.
     */
    public static final class Singleton {
        public static final RetrofitClient instance = new RetrofitClient();
    }
}
