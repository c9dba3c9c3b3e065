/*
 * Each test builds its own NetConfig, installs it with NetClient.initialize and sends requests
 * through the resulting client to the local HTTPS server. setUp keeps the app's client so tearDown
 * can restore it.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.NetClient;
import com.cyvitra.app.compts.http.NetConfig;
import com.cyvitra.app.compts.http.net.ApiDataSource;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/** NetClient as NetConfig.Builder sets it up. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {
    private static final String URL = "https://wx.coupon-api.example/";
    private MockWebServer server;
    private NetClient appClient;

    /**
     * Callable is a return type Retrofit has no built-in adapter for, so creating this service
     * only works with the test's own call adapter factory installed.
     */
    interface Service {
        @GET("/text")
        Callable<String> text();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // getInstance runs before the client is read, so the saved client is the one in place
        // after ApiDataSource is set up.
        ApiDataSource.getInstance();
        appClient = NetClient.getNetClient();
    }

    /** NetClient.initialize replaces the client that the app's other calls share: put it back. */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Field field = NetClient.class.getDeclaredField("mNetClient");
        field.setAccessible(true);
        field.set(null, appClient);
    }

    /**
     * Goes straight to the OkHttpClient, without Retrofit, so only the config's interceptors,
     * retry, error and DNS settings apply.
     */
    private static okhttp3.Response get(String url) throws IOException {
        return NetClient.getNetClient().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void retryCountRetriesAFailingCallThatManyTimes() throws Exception {
        // The network interceptor fails every attempt; a retry count of 2 means one call plus two
        // retries, so 3 attempts before the IOException reaches the caller.
        final AtomicInteger attempts = new AtomicInteger();
        NetClient.initialize(new NetConfig.Builder().setRetryCount(2)
                .addNetworkInterceptors(chain -> {
                    attempts.incrementAndGet();
                    throw new IOException("down");
                }).build());
        try {
            get(URL);
            fail();
        } catch (IOException expected) {
            assertEquals(3, attempts.get());
        }
    }

    @Test
    public void errorInHeaderTurnsNon200IntoApiException() throws Exception {
        // The same 500 comes back as a plain response by default, and as an ApiException carrying
        // code 500 once errorInHeader is set.
        server.enqueue(new MockResponse().setResponseCode(500));
        NetClient.initialize(new NetConfig.Builder().build());
        assertEquals(500, get(URL).code());

        server.enqueue(new MockResponse().setResponseCode(500));
        NetClient.initialize(new NetConfig.Builder().setErrorInHeader(true).build());
        try {
            get(URL);
            fail();
        } catch (ApiException expected) {
            assertEquals(500, expected.getCode());
        }
    }

    @Test
    public void debugLogsRequestAndResponseLines() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        NetClient.initialize(new NetConfig.Builder().setIsDebug(true).build());
        get(URL + "x").close();
        // Debug mode logs the request line at DEBUG under tag "Request", and the status line with
        // the URL under "Response".
        ShadowLog.LogItem request = ShadowLog.getLogsForTag("Request").get(0);
        assertEquals(Log.DEBUG, request.type);
        assertEquals("--> GET " + URL + "x", request.msg);
        String response = ShadowLog.getLogsForTag("Response").get(0).msg;
        assertTrue(response, response.startsWith("<-- 200 ") && response.contains(URL + "x"));
    }

    @Test
    public void builderAdapterConverterAndDnsAreTheOnesUsed() throws Exception {
        final List<String> looked = new ArrayList<>();
        CallAdapter.Factory callables = new CallAdapter.Factory() {
            @Override
            public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                // For Callable<String> the first type parameter is String, which becomes the type
                // the converter must produce.
                final Type body = getParameterUpperBound(0, (ParameterizedType) returnType);
                return new CallAdapter<Object, Callable<Object>>() {
                    @Override
                    public Type responseType() {
                        return body;
                    }

                    @Override
                    public Callable<Object> adapt(Call<Object> call) {
                        // The HTTP call runs synchronously, and only when the Callable is called.
                        return () -> call.execute().body();
                    }
                };
            }
        };
        Converter.Factory upperCase = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                // Upper-casing every body marks the result: "PLAIN TEXT" proves this converter ran
                // and not a default one.
                return body -> body.string().toUpperCase();
            }
        };
        // RxJava is turned on too, yet the Callable service still resolves through the test's
        // adapter.
        NetClient.initialize(new NetConfig.Builder().setUseRxJava(true)
                .addCallAdapterFactory(callables).addConverterFactory(upperCase)
                .setDns(hostname -> {
                    looked.add(hostname);
                    return Dns.SYSTEM.lookup(hostname);
                }).build());
        server.enqueue(new MockResponse().setBody("plain text"));
        Service service = NetClient.getNetClient().createService(URL, Service.class);
        assertEquals("PLAIN TEXT", service.text().call());
        // Exactly one lookup, for the API host.
        assertEquals("[wx.coupon-api.example]", looked.toString());
    }
}
