/*
 * Replaces each outgoing request with a signed copy. It stamps a timestamp in seconds and joins
 * the app id, method, path, sorted query parameters, timestamp and, when present, the body with @.
 * It sends SignatureUtil.hmacSha1 of that string in X-Signature beside X-Appid and X-Timestamp. It
 * also ensures the app suffix in User-Agent and adds Accept plus fixed version, os and token
 * headers. timeStamp and mUri are instance fields the helpers share during one request, which is
 * why buildRequestWithSignature is synchronized.
 */
package com.cyvitra.app.compts.http.net;

import android.net.Uri;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cyvitra.app.XmqApp;
import com.cyvitra.app.compts.http.net.util.SignatureUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureInterceptor implements Interceptor {

    private static final String APPID_NAME = "X-Appid";

    private static final String TIME_STAMP_NAME = "X-Timestamp";

    private static final String SIGNATURE_NAME = "X-Signature";

    private String mUri = "";

    private static final String TAG = "SignatureInterceptor";

    private long timeStamp;

    private FormBody mRequestBody;

    public SignatureInterceptor() {

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(buildRequestWithSignature(chain.request()));
    }

    public final static String HEADER_USER_AGENT = "User-Agent";

    public synchronized Request buildRequestWithSignature(Request request) {
        // newBuilder copies the request, so the incoming Request stays unchanged.
        Request.Builder builder = request.newBuilder();

        // This must be set before createSignature runs, because appendParam reads it and the
        // X-Timestamp header must carry the same value.
        timeStamp = createRequestTimeStamp();

        String userAgent = request.header(HEADER_USER_AGENT);

        if (userAgent != null) {
            // The app suffix is appended directly, with no separator, unless the caller's agent has it.
            userAgent = userAgent.contains(XmqApp.XmqUserAgent) ? userAgent : userAgent + XmqApp.XmqUserAgent;
        } else {
            userAgent = XmqApp.XmqUserAgent;
        }

        // addHeader appends rather than replaces, so a request already carrying X-Appid,
        // X-Timestamp, X-Signature or Accept ends up with both values; header() replaces, keeping
        // a single User-Agent.
        builder
                .addHeader(APPID_NAME, "3")
                .addHeader(TIME_STAMP_NAME, timeStamp + "")
                .addHeader(SIGNATURE_NAME, createSignature(request))
                .header(HEADER_USER_AGENT, userAgent).addHeader("Accept", "application/json");

        // None of these headers enters the signed string.
        setHeader(builder);
        return builder.build();
    }

    private void setHeader(Request.Builder builder){
        try{
            builder.addHeader("version", "1")
                    .addHeader("os", "Android 1")
                    .addHeader("token", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public long createRequestTimeStamp() {
        // Whole seconds, truncated: 12,345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    private String createSignature(Request request) {
        // Only URL query parameters are sorted here; the body is handled separately inside
        // appendParam.
        String sortedQuery = SignatureUtil.sortByASCII(toHashmap(request));
        return SignatureUtil.hmacSha1(appendParam(request, sortedQuery).getBytes());
    }


    /**
     * android.net.Uri decodes each name and value and returns only the first value of a repeated
     * name; a URL without a query yields an empty map.
     */
    public HashMap<String, String> toHashmap(Request request) {

        HashMap<String, String> keyValue = new HashMap<>();

        Uri uri = Uri.parse(request.url().toString());

        Set<String> args = uri.getQueryParameterNames();

        for (String key : args) {
            keyValue.put(key, uri.getQueryParameter(key));
        }
        return keyValue;
    }

    private String appendParam(Request request, String sortString) {

        String requestString = request.url().toString();
        // The path starts at BASE_URL's length, whatever host the request targets.
        int start = ApiDataSource.BASE_URL.length();
        int end;
        // Only GET drops the query from the path; for other methods, such as wxToken's POST with
        // code and client_id in the URL, the query stays in mUri as well as in the sorted part.
        if (request.method().equals("GET")) {
            end = requestString.indexOf("?");
            if (end == -1) {
                end = requestString.length();
            }
        } else {
            end = requestString.length();
        }
        mUri = requestString.substring(start, end);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("3");
        stringBuilder.append("@" + request.method().toUpperCase());
        stringBuilder.append("@" + mUri);
        stringBuilder.append("@" + sortString);
        stringBuilder.append("@" + timeStamp);


        // A body of length 0 or of unknown length (-1) adds no segment.
        if (isBodyNotEmpty(request)) {
            RequestBody requestBody = request.body();
            Buffer buffer = new Buffer();  //初始化临时变量
            // Any failure while reading or converting the body omits the body segment and signs
            // the rest.
            try {
                requestBody.writeTo(buffer); //RequestBody write到临时变量
                String str = buffer.readUtf8(); //获得String字符串
                // JSON bodies are signed verbatim; anything else, such as a form body, is first
                // rewritten as a JSON object string.
                if (isGoodJson(str)) {
                    stringBuilder.append("@" + str);
                } else {
                    stringBuilder.append("@" + sortStringBodyByASCII(str));
                }
            } catch (Exception e) {
            }
        }
        return stringBuilder.toString();
    }

    private boolean isBodyNotEmpty(Request request) {
        RequestBody requestBody = request.body();

        boolean isBody = false;
        if (requestBody != null) {
            try {
                if (requestBody.contentLength() > 0) isBody = true;
            } catch (IOException e) {
            }
        }
        return isBody;
    }

    public boolean isGoodJson(String json) {
        if (json == null || json.isEmpty()) return false;

        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    private String sortJsonBodyByASCII(JSONObject requestBody) {
        Iterator sortedKeys = requestBody.keys();

        Map<String, String> keyValue = new HashMap<>();

        String sortBodyString = "";

        try {
            while (sortedKeys.hasNext()) {
                String key = (String) sortedKeys.next();
                String value = requestBody.get(key).toString();
                keyValue.put(key, value);
            }

            Set<String> keySet = keyValue.keySet();
            ArrayList<String> keyList = new ArrayList<>(keySet);
            Collections.sort(keyList);

            FormBody.Builder builder = new FormBody.Builder();

            int length = keyList.size();
            for (int i = 0; i < length; i++) {
                String key = keyList.get(i);
                String value = requestBody.get(key).toString();
                builder.add(key, value);
                sortBodyString = i != length - 1 ?
                        (sortBodyString + "\"" + key + "\":\"" + value + "\",")
                        : (sortBodyString + "\"" + key + "\":\"" + value + "\"");
            }
            mRequestBody = builder.build();

        } catch (JSONException ignored) {
        }
        return "{" + sortBodyString + "}";
    }

    /**
     * Rewrites a form-encoded body as JSON text: a=1&b=2 becomes {"a":"1","b":"2"}, and a repeated
     * key keeps its last value.
     */
    private String sortStringBodyByASCII(String stringBody) {

        try {
            // Decoding happens before splitting; for example, a=x%20y becomes a=x y.
            stringBody = URLDecoder.decode(stringBody, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        String[] sortPar = stringBody.split("&");

        JSONObject jsonObject = new JSONObject();

        for (String s : sortPar) {
            String[] key_value = s.split("=");
            try {
                // A pair with no value, such as a or a=, leaves only key_value[0]; the index
                // exception is not caught here and ends in appendParam's catch, which drops the
                // body segment.
                jsonObject.put(key_value[0], key_value[1]);
            } catch (JSONException ignored) {
            }
        }
        return getBodyString(jsonObject);
    }

    private String getBodyString(JSONObject sortBody) {
        // org.json writes / as \/; undoing it keeps slashes plain in the signed string.
        return sortBody.toString().replace("\\/", "/");
    }
}
