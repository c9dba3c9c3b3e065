/*
 * An OkHttp interceptor, made through its Builder, that logs a request line before the call and a
 * response line with the elapsed milliseconds after it. It adds headers and bodies as the Level
 * rises. When logging is off or the level is NONE, the call passes straight through. The
 * interceptor keeps the Builder itself rather than copies of its settings, so the settings are
 * read again on each call.
 */
package com.cyvitra.app.compts.http.log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * Logs each request and its response through ILog at the Android log level given to the builder:
 * the request/response lines for BASIC, the headers too for HEADERS, and the bodies for BODY.
 */
public class LoggingInterceptor implements Interceptor {

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A new Builder has loggable false, so nothing is logged until loggable(true) is set, even
        // though the level defaults to BASIC.
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder requestLog = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        // Compares by Level's order, so HEADERS and every level ordered after it add the headers.
        if (builder.level.compareTo(Level.HEADERS) >= 0) {
            requestLog.append('\n').append(request.headers());
        }
        if (builder.level == Level.BODY && request.body() != null) {
            // The body is written into a separate buffer and read back as UTF-8 text for the log;
            // the request object is unchanged and still sends its body when the chain proceeds.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            requestLog.append('\n').append(buffer.readUtf8());
        }
        ILog.log(builder.logLevel, builder.requestTag, requestLog.toString());

        // Timing starts after the request is logged and covers the rest of the chain, which
        // includes later interceptors and the network round trip.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        StringBuilder responseLog = new StringBuilder("<-- ").append(response.code()).append(' ')
                .append(response.message()).append(' ').append(response.request().url())
                .append(" (").append(tookMs).append("ms)");
        if (builder.level.compareTo(Level.HEADERS) >= 0) {
            responseLog.append('\n').append(response.headers());
        }
        if (builder.level == Level.BODY && response.body() != null) {
            // peekBody with Long.MAX_VALUE copies the whole body into memory and leaves the
            // original unread, so the caller can still consume the response.
            responseLog.append('\n').append(response.peekBody(Long.MAX_VALUE).string());
        }
        ILog.log(builder.logLevel, builder.responseTag, responseLog.toString());
        return response;
    }

    /**
     * Defaults: logging off, level BASIC, Android priority INFO, and the tags Request and
     * Response.
     */
    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int logLevel = android.util.Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /**
         * Takes an android.util.Log priority such as Log.DEBUG, which is passed to ILog.log with
         * every message.
         */
        public Builder log(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
