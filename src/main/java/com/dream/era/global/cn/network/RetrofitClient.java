package com.dream.era.global.cn.network;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.dream.era.common.manager.CommonManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public final Retrofit retrofit;

    public RetrofitClient() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://www.soundservice.example");

        // Interceptors run in the order they are added. The common parameters are therefore
        // applied before the inspection interceptor sees the request.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS);

        // The inspection interceptor is added only if the application context is already set when
        // this client is first built.
        if (CommonManager.appContext != null) {
            clientBuilder.addInterceptor(new ChuckerInterceptor());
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
