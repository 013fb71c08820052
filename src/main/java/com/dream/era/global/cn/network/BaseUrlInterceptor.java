package com.dream.era.global.cn.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ApiService names every endpoint with an absolute URL. This sends the requests for the app
 * server and for the link-extraction server to the base URLs set in the system properties
 * RetrofitClient.KEY_BASE_URL and KEY_LINK_BASE_URL, read on each request; unset, a request goes
 * where ApiService names it.
 */
public class BaseUrlInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String base = null;
        if (url.host().equals(HttpUrl.get(RetrofitClient.DEFAULT_BASE_URL).host())) {
            base = System.getProperty(RetrofitClient.KEY_BASE_URL);
        } else if (url.host().equals(HttpUrl.get(RetrofitClient.DEFAULT_LINK_BASE_URL).host())) {
            base = System.getProperty(RetrofitClient.KEY_LINK_BASE_URL);
        }
        HttpUrl baseUrl = base != null ? HttpUrl.parse(base) : null;
        if (baseUrl == null) {
            return chain.proceed(request);
        }
        HttpUrl target = url.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
        return chain.proceed(request.newBuilder().url(target).build());
    }
}
