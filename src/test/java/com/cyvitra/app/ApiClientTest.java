/*
 * Runs ApiDataSource and JsToNativeApi against a MockWebServer under Robolectric. Each test queues
 * canned replies, makes a call the way the app does, then takes the recorded request to check its
 * path, method and headers. Among these is the X-Signature HMAC, which the test recomputes with
 * its own code. setUp and tearDown give each test a fresh server, and the recorded requests show
 * that the client's calls reach it.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.net.ApiDataSource;
import com.cyvitra.app.compts.http.net.req.VipWxPayReq;
import com.cyvitra.app.compts.http.net.resp.HtmlInfoResp;
import com.cyvitra.app.compts.http.net.resp.VipWxPayResp;
import com.cyvitra.app.compts.http.net.util.SignatureUtil;
import com.cyvitra.app.compts.http.rx.ResponseSubscriber;
import com.cyvitra.app.compts.utils.MD5Utils;
import com.cyvitra.app.jsornativeapi.JsToNativeApi;
import com.cyvitra.app.model.UserAuthToken;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed API client as ApiDataSource and JsToNativeApi use it. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Subscribes as the app does and waits for the answer on the main thread. */
    private static <T> Object result(Observable<T> call) throws Exception {
        // Set from the subscriber callback and read after TestSupport.await returns. It holds
        // either the parsed value or the ApiException, so each caller casts to what it expects.
        final AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(new ResponseSubscriber<T>() {
            @Override
            public void onSuccess(T value) {
                // Fails the test if a success is delivered off the main looper, so API calls must
                // hand results back on the main thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result.set(value);
            }

            @Override
            public void onFailure(ApiException e) {
                result.set(e);
            }
        });
        // Waits until a callback fills the reference. An error that is not an ApiException only
        // gets logged by ResponseSubscriber and never fills it.
        TestSupport.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Recomputes the signature with the same key and algorithm as SignatureUtil.hmacSha1 but in
     * separate code, so the tests check the exact signed text and not only the helper.
     */
    private static String hmacSha1(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SignatureUtil.SIGNATURE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return MD5Utils.byteArrayToHexString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void requestsAreSignedAndCarryTheClientHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"is_success\":true}"));
        VipWxPayResp resp = (VipWxPayResp) result(ApiDataSource.getInstance().vipBuyActive(new VipWxPayReq(true), "Bearer abc"));
        assertTrue(resp.isIs_success());

        RecordedRequest request = server.takeRequest();
        String timestamp = request.getHeader("X-Timestamp");
        // X-Timestamp is in seconds and must be within a minute of the test's clock.
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);
        assertEquals("3", request.getHeader("X-Appid"));
        // The signed text joins these parts with @: app id 3, method, path, the sorted query
        // (empty here, hence @@), the timestamp header and the raw JSON body.
        assertEquals(hmacSha1("3@POST@/api/vip/app/buy_active@@" + timestamp + "@{\"is_balance\":true}"),
                request.getHeader("X-Signature"));
        assertEquals(XmqApp.XmqUserAgent, request.getHeader("User-Agent"));
        assertEquals("Bearer abc", request.getHeader("Authorization"));
        assertEquals("1", request.getHeader("version"));
        assertEquals("Android 1", request.getHeader("os"));
        // The token header is present even when it is empty.
        assertEquals("", request.getHeader("token"));
    }

    @Test
    public void apiCallsGiveParsedBodiesAndSignSortedQueries() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"auth_token\":\"tok\"}"));
        UserAuthToken token = (UserAuthToken) result(ApiDataSource.getInstance().wxToken("c0de", "cid"));
        assertEquals("tok", token.getAuth_token());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The URL keeps the query in the order the call builds it: code first, then client_id.
        assertEquals("/api/token/app?code=c0de&client_id=cid", request.getPath());
        // In the signed text the path carries the query as sent, then comes the query again sorted
        // by key (client_id before code, as sortByASCII orders it), then the timestamp. With no
        // body the text ends there, with no trailing @.
        assertEquals(hmacSha1("3@POST@/api/token/app?code=c0de&client_id=cid@client_id=cid&code=c0de@"
                + request.getHeader("X-Timestamp")), request.getHeader("X-Signature"));

        // HtmlInfoResp keeps whatever keys the server sends, so title is read back by name.
        server.enqueue(new MockResponse().setBody("{\"title\":\"Shop\",\"tabs\":[\"a\"]}"));
        HtmlInfoResp info = (HtmlInfoResp) result(ApiDataSource.getInstance().htmlInfo());
        assertEquals("Shop", info.get("title"));
        assertEquals("/api/html/info", server.takeRequest().getPath());

        // A bare JSON string body parses to a plain String for the fonts-mapper call, which goes
        // out as a GET.
        server.enqueue(new MockResponse().setBody("\"fonts.json\""));
        assertEquals("fonts.json", result(ApiDataSource.getInstance().fontsMapper()));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void errorAnswersReachOnFailureAsApiException() throws Exception {
        // On a 400 whose body carries code and message, the ApiException takes those values (4001,
        // bad code) rather than the HTTP status.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":4001,\"message\":\"bad code\"}"));
        ApiException error = (ApiException) result(ApiDataSource.getInstance().wxToken("x", "y"));
        assertEquals(4001, error.getCode());
        assertEquals("bad code", error.getMessage());

        // A 503 with an empty body gives the status 503 as the code and the fixed message Unknown
        // exception.
        server.enqueue(new MockResponse().setResponseCode(503));
        error = (ApiException) result(ApiDataSource.getInstance().htmlInfo());
        assertEquals(503, error.getCode());
        assertEquals("Unknown exception", error.getMessage());
    }

    @Test
    public void pddBridgeCallsReturnTheServersBodyOrAnEmptyObject() throws Exception {
        // These bridge calls return their result directly and use no web view, so null is enough
        // here.
        JsToNativeApi api = new JsToNativeApi(null);
        server.enqueue(new MockResponse().setBody("{\"reviews\":[1]}"));
        // goods_id 77 goes into the path, page 2 and page_size 20 become page=2&size=20, and the
        // server's body comes back unchanged as a string.
        assertEquals("{\"reviews\":[1]}", api.pddGoodsReviewList(new JSONObject("{\"goods_id\":\"77\",\"page\":2,\"page_size\":20}")));
        assertEquals("/reviews/77/list?page=2&size=20", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("{\"score\":5}"));
        assertEquals("{\"score\":5}", api.pddGoodsReviewInfo("77"));
        assertEquals("/reviews/77/info", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("{\"goods\":77}"));
        assertEquals("{\"goods\":77}", api.pddGoodsDetail("77"));
        assertEquals("/v5/goods/77", server.takeRequest().getPath());

        // A failed call returns "{}" instead of throwing, so the page still gets a JSON object.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("{}", api.pddGoodsDetail("77"));
    }
}
