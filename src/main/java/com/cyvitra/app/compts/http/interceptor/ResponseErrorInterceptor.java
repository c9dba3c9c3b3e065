/*
 * Fails every response whose status is not exactly 200, so 201 or 204 throw too. A non-empty body
 * is parsed into ApiError, and its code and message become the ApiException; an empty or absent
 * body yields the HTTP status with a fixed message.
 */
package com.cyvitra.app.compts.http.interceptor;

import android.text.TextUtils;

import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.GsonUtil;
import com.cyvitra.app.compts.http.model.ApiError;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseErrorInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        final int code = response.code();
        if (code != 200) {
            String bodyString = null;
            ApiError apiError = null;
            if (response.body() != null) {
                // string() reads and consumes the body; every path after it throws.
                bodyString = response.body().string();
            }
            if (!TextUtils.isEmpty(bodyString)) {
                apiError = GsonUtil.fromJson(bodyString, ApiError.class);
                throw new ApiException(apiError.code, apiError.message);
            } else {
                throw new ApiException(code, "Unknown exception");
            }
        }
        return response;
    }
}
