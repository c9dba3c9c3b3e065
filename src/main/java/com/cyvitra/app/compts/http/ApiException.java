package com.cyvitra.app.compts.http;

/**
 * An API error: the server's error code (or the HTTP status) and its message. Unchecked, so it
 * can leave an OkHttp interceptor and reach ResponseSubscriber.onFailure.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
