/*
 * Builds one process-wide OkHttpClient from a NetConfig and makes Retrofit service proxies on it.
 * initialize must run before getNetClient and wires in timeouts, interceptors, DNS and the
 * optional retry, error and logging stages. Each later createService call builds a fresh Retrofit
 * for the given base URL that shares that client and takes its call adapter and converters from
 * the same config.
 */
package com.cyvitra.app.compts.http;

import android.util.Log;

import com.cyvitra.app.compts.http.interceptor.ResponseErrorInterceptor;
import com.cyvitra.app.compts.http.interceptor.RetryInterceptor;
import com.cyvitra.app.compts.http.log.Level;
import com.cyvitra.app.compts.http.log.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {

    private static final String TAG = NetClient.class.getSimpleName();

    private static NetClient mNetClient;
    private static volatile boolean sIsInitialized;
    private OkHttpClient mOkHttpClient;
    private NetConfig mNetConfig;

    /**
     * Each call replaces the singleton and its client; a null config means all defaults.
     */
    public static void initialize(NetConfig config) {
        NetConfig netConfig = config == null ? new NetConfig() : config;
        mNetClient = new NetClient(netConfig);
        sIsInitialized = true;
    }

    public static boolean hasBeenInitialized() {
        return sIsInitialized;
    }

    public static NetClient getNetClient() {
        // Throws only before the first initialize, since initialize sets both the instance and the
        // flag.
        if (mNetClient == null && !sIsInitialized) {
            throw new RuntimeException("NetClient no initialized");
        }
        return mNetClient;
    }

    private NetClient(NetConfig config) {
        this.mNetConfig = config;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // One value, in seconds, covers connect, read and write; the default is 15.
        builder.connectTimeout(mNetConfig.timeOut, TimeUnit.SECONDS);
        builder.readTimeout(mNetConfig.timeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mNetConfig.timeOut, TimeUnit.SECONDS);
        for (Interceptor interceptor : mNetConfig.interceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : mNetConfig.networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        // Application interceptors run in the order added, so caller interceptors wrap the retry
        // stage, which wraps the error stage and then logging.
        if (mNetConfig.retryCount > 0) {
            builder.addInterceptor(new RetryInterceptor(mNetConfig.retryCount));
        }
        if (mNetConfig.errorInHeader) {
            builder.addInterceptor(new ResponseErrorInterceptor());
        }

        if (mNetConfig.isDebug) {
            builder.addInterceptor(new LoggingInterceptor.Builder()
                    .loggable(mNetConfig.isDebug)
                    .setLevel(Level.BASIC)
                    .log(Log.DEBUG)
                    .request("Request")
                    .response("Response")
                    .build()
            );
        }
        if (mNetConfig.dns != null) {
            builder.dns(mNetConfig.dns);
        }
        mOkHttpClient = builder.build();
    }

    private Retrofit createRetrofit(String endPoint) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(endPoint);
        // A caller-set adapter factory wins over isUseRxJava; with neither, Retrofit keeps only
        // its built-in call adapters.
        if (mNetConfig.isUseRxJava && mNetConfig.adapterFactory == null) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        } else if (mNetConfig.adapterFactory != null) {
            builder.addCallAdapterFactory(mNetConfig.adapterFactory);
        }

        if (mNetConfig.converterFactory != null) {
            builder.addConverterFactory(mNetConfig.converterFactory);
        }

        // Retrofit tries converters in the order added, so a caller's converter gets first chance
        // and Gson, which accepts any type, is the fallback. Without a config Gson, a plain
        // default one is used, not HlgGson.
        builder.addConverterFactory(
                mNetConfig.gson == null ? GsonConverterFactory.create() : GsonConverterFactory.create(mNetConfig.gson))
                .client(mOkHttpClient);
        return builder.build();
    }

    public <T> T createService(String endPoint, Class<T> service) {
        return createRetrofit(endPoint).create(service);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
