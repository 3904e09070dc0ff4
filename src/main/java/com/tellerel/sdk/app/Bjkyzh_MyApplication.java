/*
 * Installs the shared OkHttpUtils client when the application starts, so requests sent through
 * OkHttpUtils use 10-second connect and read timeouts.
 */
package com.tellerel.sdk.app;

import android.app.Application;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 初始化网络请求。插件直接new出来调用onCreate，没有Context，所以这里不能用Context。
 */
public class Bjkyzh_MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 连接和读取超时都是10秒
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }
}
