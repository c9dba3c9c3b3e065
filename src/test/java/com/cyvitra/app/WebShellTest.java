/*
 * Builds MainActivity under Robolectric and reaches past its DWebView to the platform WebView, its
 * shadow and the WebViewClient installed on it. The tests drive that client and the page's
 * JavaScript interfaces directly, as WebView would. A MockWebServer answers the outgoing calls,
 * and the tests read those calls back to check what the app sent. setUp gives each test a fresh
 * activity and server, and tearDown destroys both. Because some results arrive later, the tests
 * either idle the main looper or wait on a condition before asserting.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.cyvitra.app.compts.utils.InputStreamUtil;
import com.cyvitra.app.jsornativeapi.NativeToJsApi;
import com.cyvitra.app.webclient.PostInterceptJavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

/** The page, the bridge and the web client as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * A product link whose cpsSign is empty; tests append "4" to sign it, and its values
     * goods_id=1, pid=2, customParameters=3, duoduo_type=5 let the lookup body be read back as "1
     * 2 3 4 5".
     */
    private static final String PDD = "https://mobile.yangkeduo.com/goods.html?goods_id=1&pid=2&customParameters=3&duoduo_type=5&cpsSign=";
    /**
     * Replaced mid-test in the api test after a shutdown, so tearDown stops whichever server is
     * current.
     */
    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DWebView webView;
    private android.webkit.WebView systemView;
    private ShadowWebView shadowWeb;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so the first page load has
        // already been issued when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webview);
        // Shadows work on the platform WebView, so the client and JavaScript interfaces are taken
        // from the view that getView returns.
        systemView = (android.webkit.WebView) webView.getView();
        shadowWeb = shadowOf(systemView);
        client = shadowWeb.getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    private WebResourceRequest request(final String url, final String method) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            // True only for the app page, so the client can tell a failed main page from a failed
            // subresource.
            public boolean isForMainFrame() {
                return url.equals(XmqApp.HTML_PAGE);
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer t");
                // Uses the WebView's own user agent, which the api test expects to be forwarded
                // unchanged.
                headers.put("User-Agent", webView.getSettings().getUserAgentString());
                return headers;
            }
        };
    }

    /**
     * Drains the whole body stream and decodes it as UTF-8.
     */
    private static String read(WebResourceResponse response) throws Exception {
        return new String(InputStreamUtil.toByteArray(response.getData()), "UTF-8");
    }

    /**
     * Calls a native method the way page script would, through the interface registered under
     * BRIDGE_NAME; argJson is a JSON value, so a URL goes in quoted.
     */
    private String bridge(String method, String argJson) throws Exception {
        return ((DWebView.Bridge) shadowWeb.getJavascriptInterface(DWebView.BRIDGE_NAME)).call(method, argJson);
    }

    @Test
    public void failedLoadsShowTheOfflinePage() throws Exception {
        // The activity's first load is the app page.
        assertEquals(XmqApp.HTML_PAGE, shadowWeb.getLastLoadedUrl());
        // The older four-argument error callback is expected to switch the view to the offline
        // page.
        client.onReceivedError(systemView, -2, "offline", XmqApp.HTML_PAGE);
        assertEquals(XmqApp.OFFLINE_HTML, shadowWeb.getLastLoadedUrl());

        // Back on the main page, so the next check can see whether a failure moves it.
        systemView.loadUrl(XmqApp.HTML_PAGE);
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        };
        // A failed image must leave the page in place; idling runs anything the client posted
        // before the check.
        client.onReceivedError(systemView, request("https://wx.shop.example/a.png", "GET"), offline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(XmqApp.HTML_PAGE, shadowWeb.getLastLoadedUrl());
        // The same error on the main frame request is expected to show the offline page.
        client.onReceivedError(systemView, request(XmqApp.HTML_PAGE, "GET"), offline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(XmqApp.OFFLINE_HTML, shadowWeb.getLastLoadedUrl());
        // AssetManager.open throws when the asset is absent, so this checks the packaged page
        // exists.
        main.getAssets().open("index.html").close();
    }

    @Test
    public void sysOpenBrowserStartsOnlyWebLinks() throws Exception {
        ShadowActivity shadowMain = shadowOf(main);
        // Neither the ftp: nor the javascript: link may start an activity.
        bridge("sysOpenBrowser", "\"ftp://example.org\"");
        bridge("sysOpenBrowser", "\"javascript:alert(1)\"");
        assertNull(shadowMain.getNextStartedActivity());
        // An https link starts a browsable VIEW intent with the URL unchanged.
        bridge("sysOpenBrowser", "\"https://example.org/x\"");
        Intent intent = shadowMain.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void pddLinksAskForTheCouponUrl() throws Exception {
        ShadowActivity shadowMain = shadowOf(main);
        // A weixin: link is claimed by the client and handed on as an intent carrying the same
        // URI.
        assertTrue(client.shouldOverrideUrlLoading(systemView, "weixin://dl/scan"));
        assertEquals("weixin://dl/scan", shadowMain.getNextStartedActivity().getDataString());
        // With an empty cpsSign the link loads normally and no lookup is sent.
        assertFalse(client.shouldOverrideUrlLoading(systemView, PDD));
        assertEquals(0, server.getRequestCount());

        // The lookup's result.url is a taobao: URI, expected to be opened as an intent; the answer
        // comes later, hence the wait on a started activity.
        server.enqueue(new MockResponse().setBody("{\"result\":{\"url\":\"taobao://item/1\"}}"));
        assertTrue(client.shouldOverrideUrlLoading(systemView, request(PDD + "4", "GET")));
        TestSupport.await(() -> shadowMain.peekNextStartedActivity() != null);
        assertEquals("taobao://item/1", shadowMain.getNextStartedActivity().getDataString());
        // For PDD + "4" the body holds goods_id 1, pid 2, customParameters 3, cpsSign 4,
        // duoduo_type 5 and the full link as url, which joined gives "1 2 3 4 5 " then the link.
        JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("1 2 3 4 5 " + PDD + "4", body.getString("goods_id") + " " + body.getString("pid") + " "
                + body.getString("customParameters") + " " + body.getString("cpsSign") + " "
                + body.getString("duoduo_type") + " " + body.getString("url"));

        // When the lookup returns an https URL instead, the WebView is expected to load the
        // original link, not the returned one.
        server.enqueue(new MockResponse().setBody("{\"result\":{\"url\":\"https://other.example/\"}}"));
        assertTrue(client.shouldOverrideUrlLoading(systemView, PDD + "4"));
        TestSupport.await(() -> (PDD + "4").equals(shadowWeb.getLastLoadedUrl()));

        // Resetting the last loaded URL keeps the previous case from satisfying the next wait.
        systemView.loadUrl(XmqApp.HTML_PAGE);
        // A failed lookup (500) is expected to fall back to the original link as well.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(client.shouldOverrideUrlLoading(systemView, PDD + "4"));
        TestSupport.await(() -> (PDD + "4").equals(shadowWeb.getLastLoadedUrl()));
    }

    @Test
    public void apiRequestsAreFetchedNativelyAndOthersGoThroughTheCache() throws Exception {
        // Startup work is drained first, so the single task run below comes from the interception.
        shadowOf(Looper.getMainLooper()).idle();
        server.enqueue(new MockResponse().setBody("[\"goods\"]"));
        // An /api/ GET is expected to be fetched natively and answered as application/json with
        // the server's body.
        WebResourceResponse goods = client.shouldInterceptRequest(systemView,
                request("https://wx.coupons.example/api/goods/list?page=1", "GET"));
        assertEquals("application/json", goods.getMimeType());
        assertEquals("[\"goods\"]", read(goods));
        // The first posted task is expected to block network images and the remaining ones to
        // unblock them again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(webView.getSettings().getBlockNetworkImage());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(webView.getSettings().getBlockNetworkImage());
        // The stored request must carry the page's bearer token and user agent.
        RecordedRequest get = server.takeRequest();
        assertEquals("Bearer t", get.getHeader("Authorization"));
        assertEquals(webView.getSettings().getUserAgentString(), get.getHeader("User-Agent"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences: a marker once at the end of "abX" split on "X" gives ["ab", ""], 2 - 1 = 1,
        // so the marker appears exactly once.
        assertEquals(1, get.getHeader("User-Agent").split(XmqApp.XmqUserAgent, -1).length - 1);

        ((PostInterceptJavascriptInterface) shadowWeb.getJavascriptInterface("interception"))
                .customAjax("POST", "{\"n\":1}");
        // WebResourceRequest carries no body, so the POST body is handed over beforehand through
        // the interception interface, and the next intercepted POST is expected to send {"n":1}.
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        WebResourceResponse order = client.shouldInterceptRequest(systemView,
                request("https://wx.coupons.example/api/order", "POST"));
        assertEquals("{\"ok\":true}", read(order));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"n\":1}", post.getBody().readUtf8());
        assertEquals("Bearer t", post.getHeader("Authorization"));

        // With the server down, the native fetch fails and interception returns null, which leaves
        // the request to WebView.
        server.shutdown();
        ((PostInterceptJavascriptInterface) shadowWeb.getJavascriptInterface("interception"))
                .customAjax("POST", "{\"n\":2}");
        assertNull(client.shouldInterceptRequest(systemView, request("https://wx.coupons.example/api/order", "POST")));
        // The next GET must still arrive as GET, so the body left by the failed POST does not turn
        // it into a POST.
        server = TestSupport.startServer();
        server.enqueue(new MockResponse().setBody("[]"));
        client.shouldInterceptRequest(systemView, request("https://wx.coupons.example/api/goods/list", "GET"));
        assertEquals("GET", server.takeRequest().getMethod());

        // One response is queued, yet both app.js reads return it while the new server counts 2
        // requests (the api GET plus one app.js), so the second read comes from the cache.
        server.enqueue(new MockResponse().setBody("var a = 1;"));
        for (int i = 0; i < 2; i++) {
            assertEquals("var a = 1;", read(client.shouldInterceptRequest(systemView,
                    request("https://wx.shop.example/app.js", "GET"))));
        }
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void nativeCallsReachThePageHandlers() throws Exception {
        // Page handlers are reached by evaluated JavaScript; the test reads the last script and
        // feeds its callback by hand.
        NativeToJsApi api = new NativeToJsApi(webView);
        api.onPayCallback(1, "x");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowWeb.getLastEvaluatedJavascript();
        // The payload object is passed to the page as a quoted JSON string, hence JSONObject.quote
        // around its text.
        assertTrue(script, script.contains("onPayCallback") && script.contains(JSONObject.quote("{\"status\":1,\"fail_message\":\"x\"}")));
        // A non-null page result is expected to log "true" under the nativeToJsApi tag.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        assertEquals("true", ShadowLog.getLogsForTag("nativeToJsApi").get(0).msg);

        // With null for the other arguments, only url is expected in the payload.
        api.jumpToPage("#cart", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        script = shadowWeb.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("jumpToPage") && script.contains(JSONObject.quote("{\"url\":\"#cart\"}")));
        // A "null" page result is expected to log "obj is null".
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("obj is null", ShadowLog.getLogsForTag("nativeToJsApi").get(1).msg);
    }
}
