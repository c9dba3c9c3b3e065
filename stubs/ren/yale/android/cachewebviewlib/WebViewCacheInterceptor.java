// Stand-in for the CacheWebView library (not served by a registry): a web resource cache on
// OkHttp's own disk Cache.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    private final Builder builder;
    private OkHttpClient client;

    WebViewCacheInterceptor(Builder builder) {
        this.builder = builder;
    }

    /** Built on first use, so it trusts what the JVM trusts by then. */
    private synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .cache(new Cache(builder.cachePath, builder.cacheSize))
                    .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                    .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS);
            if (builder.cacheType == CacheType.FORCE) {
                // Lets OkHttp store every answer, whatever the server's cache headers say.
                clientBuilder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request()).newBuilder()
                                .removeHeader("Pragma")
                                .header("Cache-Control", "max-age=31536000").build();
                    }
                });
            }
            client = clientBuilder.build();
        }
        return client;
    }

    WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!url.startsWith("http") || !builder.extensionConfig.canCache(extension)) {
            return null;
        }
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try {
            Response response = null;
            if (builder.cacheType == CacheType.FORCE) {
                response = client().newCall(request.cacheControl(CacheControl.FORCE_CACHE).build()).execute();
                if (response.code() == 504) {
                    response.close();
                    response = null;
                }
            }
            if (response == null) {
                response = client().newCall(request.cacheControl(new CacheControl.Builder().build()).build()).execute();
            }
            MediaType type = response.body().contentType();
            Map<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            String reason = response.message().isEmpty() ? "OK" : response.message();
            return new WebResourceResponse(type == null ? "application/octet-stream" : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? "UTF-8" : type.charset().name(),
                    response.code(), reason, responseHeaders, response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }

    /** Fetches url in the background so that the cache holds it. */
    void loadUrl(String url, String userAgent) {
        if (!url.startsWith("http")) {
            return;
        }
        Request request = new Request.Builder().url(url).header("User-Agent", userAgent).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().bytes();
                response.close();
            }
        });
    }

    void clearCache() {
        try {
            client().cache().evictAll();
        } catch (IOException ignored) {
        }
    }

    public static class Builder {
        private File cachePath;
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheType cacheType = CacheType.NORMAL;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "web_cache");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
