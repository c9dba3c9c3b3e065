/*
 * Carries the settings NetClient reads when it builds its OkHttpClient and Retrofit instances:
 * Gson, DNS, interceptors, debug logging, timeout, retry count, RxJava use, header error checking
 * and custom adapter and converter factories. A Builder gathers them and build hands them to the
 * package-private constructor. The public no-argument constructor runs the same path with a fresh
 * Builder, so both routes yield identical defaults.
 */
package com.cyvitra.app.compts.http;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.internal.Util;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public class NetConfig {

    static final int DEFAULT_TIME_OUT = 15;
    Gson gson;
    Dns dns;
    /**
     * These initial values are always overwritten, since every constructor goes through the
     * Builder one.
     */
    List<Interceptor> interceptors = new ArrayList<>();
    List<Interceptor> networkInterceptors = new ArrayList<>();
    boolean isDebug = false;
    int timeOut = DEFAULT_TIME_OUT;
    int retryCount = 0;
    boolean isUseRxJava = false;
    boolean errorInHeader = false;

    CallAdapter.Factory adapterFactory;
    Converter.Factory converterFactory;

    NetConfig(Builder builder) {
        gson = builder.gson;
        dns = builder.dns;
        // Stored as immutable lists, so the config itself cannot be used to add or remove
        // interceptors.
        interceptors = Util.immutableList(builder.interceptors);
        networkInterceptors = Util.immutableList(builder.networkInterceptors);
        isDebug = builder.isDebug;
        timeOut = builder.timeOut;
        retryCount = builder.retryCount;
        isUseRxJava = builder.isUseRxJava;
        errorInHeader = builder.errorInHeader;
        adapterFactory = builder.adapterFactory;
        converterFactory = builder.converterFactory;
    }

    public NetConfig() {
        this(new Builder());
    }

    public static final class Builder {
        Gson gson;
        Dns dns;
        List<Interceptor> interceptors;
        List<Interceptor> networkInterceptors;

        boolean isDebug;
        int timeOut;
        int retryCount;
        boolean isUseRxJava;
        boolean errorInHeader;

        CallAdapter.Factory adapterFactory;
        Converter.Factory converterFactory;

        public Builder() {
            interceptors = new ArrayList<>();
            networkInterceptors = new ArrayList<>();

            isDebug = false;
            timeOut = DEFAULT_TIME_OUT;
            retryCount = 0;
            isUseRxJava = false;
            errorInHeader = false;
        }

        public Builder setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * Seconds, applied to connect, read and write alike; zero means no timeout in OkHttp, and
         * a negative value makes the OkHttp builder throw.
         */
        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * Zero or below leaves out the retry interceptor entirely.
         */
        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setUseRxJava(boolean useRxJava) {
            this.isUseRxJava = useRxJava;
            return this;
        }

        public Builder setErrorInHeader(boolean errorInHeader) {
            this.errorInHeader = errorInHeader;
            return this;
        }

        public Builder setGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder setDns(Dns dns) {
            this.dns = dns;
            return this;
        }

        /**
         * The order of calls is the order OkHttp runs them in, outside the retry, error and
         * logging stages NetClient adds.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptors(Interceptor interceptor) {
            this.networkInterceptors.add(interceptor);
            return this;
        }

        /**
         * Holds a single factory, so a second call replaces the first, and once one is set
         * isUseRxJava is ignored.
         */
        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            this.adapterFactory = factory;
            return this;
        }

        /**
         * Also a single slot; the factory is placed ahead of the Gson converter NetClient always
         * adds.
         */
        public Builder addConverterFactory(Converter.Factory factory) {
            this.converterFactory = factory;
            return this;
        }

        public NetConfig build() {
            return new NetConfig(this);
        }
    }
}
