/*
 * Tests MainActivity's WeChat bridge methods end to end. A proxy around a real IWXAPI records
 * every request the app hands to WeChat in sent, and the local HTTPS server answers the app's HTTP
 * calls. answer() feeds WeChat's replies back by starting WXEntryActivity or WXPayEntryActivity,
 * and pageCall() waits for the script the app evaluates on the page. Order matters within each
 * test: responses are queued before the bridge call that uses them, and sent is read by index in
 * call order.
 */
package com.cyvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cyvitra.app.compts.utils.MD5Utils;
import com.cyvitra.app.model.WxResult;
import com.cyvitra.app.wx.WxClient;
import com.cyvitra.app.wxapi.WXEntryActivity;
import com.cyvitra.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import wendu.dsbridge.DWebView;

/** WeChat login, share, pay and open through MainActivity's bridge; WeChat's answers as intents. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private MockWebServer server;
    private ShadowWebView shadowWeb;
    private ActivityController<MainActivity> main;
    /** What the app hands to WxClient.api, by method name and argument. */
    private final List<Object> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        final IWXAPI real = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "WX_APP_ID_PLACEHOLDER", true);
        // Each call is recorded first, then forwarded to the real API so its return value is kept.
        // The record is the request object when the first argument is a BaseReq, and the method
        // name otherwise.
        WxClient.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // No-argument methods such as openWXApp get a null args array, hence the null
                    // check.
                    sent.add(args != null && args[0] instanceof BaseReq ? args[0] : method.getName());
                    return method.invoke(real, args);
                });
        main = Robolectric.buildActivity(MainActivity.class).setup();
        DWebView webView = main.get().findViewById(R.id.webview);
        shadowWeb = TestSupport.shadowWeb(webView);
    }

    @After
    public void tearDown() throws Exception {
        main.destroy();
        server.shutdown();
        // WxClient.api is static, so the proxy must not leak into other tests.
        WxClient.api = null;
    }

    /**
     * Calls a bridge method synchronously as the page would, with its argument as JSON text.
     */
    private String bridge(String method, String argJson) throws Exception {
        return ((DWebView.Bridge) shadowWeb.getJavascriptInterface(DWebView.BRIDGE_NAME)).call(method, argJson);
    }

    /** Starts the entry activity with WeChat's answer, built as WeChat builds it. */
    private static void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response in the form the SDK reads back from the entry activity's
        // intent.
        resp.toBundle(extras);
        String appPackage = "com.tencent.mm";
        int sdkVersion = 1;
        // With sdkVersion 1 the string starts "1com.tencent.mm", so substring(1, 9) keeps
        // "com.tenc". The checksum has to come from the same sdkVersion and appPackage that are
        // put in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_checksum",
                        MD5Utils.MD5Encode((sdkVersion + appPackage + "mMcShCsTr").substring(1, 9), null).getBytes());
        Robolectric.buildActivity(entry, intent).setup();
    }

    private String pageCall(String handler) throws Exception {
        // Only the last evaluated script is checked, so a later script can hide an earlier one;
        // await idles the main looper and gives up after 10 s.
        TestSupport.await(() -> shadowWeb.getLastEvaluatedJavascript() != null
                && shadowWeb.getLastEvaluatedJavascript().contains(handler));
        return shadowWeb.getLastEvaluatedJavascript();
    }

    public static class Results {
        final List<WxResult> results = new ArrayList<>();

        @Subscribe
        public void onWxResult(WxResult result) {
            results.add(result);
        }
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 300 by 200 black PNG serves as the downloaded image for shares.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void loginSendsAuthRequestAndHandsTheTokenToThePage() throws Exception {
        // Two bodies for two fetches of the same script. The second fetch still reaches the
        // server, so after wxLogin the file is not served from the web cache.
        server.enqueue(new MockResponse().setBody("x"));
        server.enqueue(new MockResponse().setBody("x"));
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        cache.interceptRequest("https://wx.shop.example/a.js").getData().close();
        bridge("wxLogin", "{}");
        cache.interceptRequest("https://wx.shop.example/a.js").getData().close();
        assertEquals(2, server.getRequestCount());
        // The first request sent is the login, with scope snsapi_userinfo.
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXEntryActivity.class, cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled login makes no token request: the count stays at 2.
        assertEquals(2, server.getRequestCount());

        // Draining the two script fetches makes the next takeRequest return the token request.
        server.takeRequest();
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"auth_token\":\"tok\"}"));
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "c0de";
        answer(WXEntryActivity.class, ok);
        // A successful login posts the code and the push client id to /api/token/app. It then
        // passes the raw response body to the page's onAuthToken as a quoted JSON string.
        assertTrue(pageCall("onAuthToken").contains(JSONObject.quote("{\"auth_token\":\"tok\"}")));
        RecordedRequest token = server.takeRequest();
        assertEquals("POST", token.getMethod());
        assertEquals("/api/token/app?code=c0de&client_id=" + XmqApp.getClientId(), token.getPath());
    }

    @Test
    public void sharesGoToTheChosenSceneWithThumbnails() throws Exception {
        bridge("wxShareText", "{\"to\":\"friend\",\"text\":\"hi\"}");
        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
        // "friend" maps to the chat scene and "moments" to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);

        // The thumbnail comes from downloading imgUrl, answered here with the PNG.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        bridge("wxShareUrl", "{\"to\":\"moments\",\"title\":\"T\",\"desc\":\"D\",\"link\":\"https://wx.shop.example/p\","
                + "\"imgUrl\":\"https://wx.shop.example/i.png\"}");
        SendMessageToWX.Req page = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("https://wx.shop.example/p", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("T D", page.message.title + " " + page.message.description);
        assertNotNull(page.message.thumbData);

        // A failed thumbnail download still sends the page share, only without thumbData.
        server.enqueue(new MockResponse().setResponseCode(404));
        bridge("wxShareUrl", "{\"to\":\"friend\",\"link\":\"https://wx.shop.example/p\",\"imgUrl\":\"https://wx.shop.example/x.png\"}");
        assertNull(((SendMessageToWX.Req) sent.get(2)).message.thumbData);

        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        bridge("wxShareImage", "{\"to\":\"friend\",\"imgUrl\":\"https://wx.shop.example/i.png\"}");
        SendMessageToWX.Req image = (SendMessageToWX.Req) sent.get(3);
        assertNotNull(((WXImageObject) image.message.mediaObject).imageData);
        assertNotNull(image.message.thumbData);

        server.enqueue(new MockResponse().setResponseCode(404));
        bridge("wxShareImage", "{\"to\":\"friend\",\"imgUrl\":\"https://wx.shop.example/x.png\"}");
        // An image share whose download fails sends nothing, so the count stays at 4.
        assertEquals(4, sent.size());

        Results results = new Results();
        EventBus.getDefault().register(results);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        answer(WXEntryActivity.class, shared);
        EventBus.getDefault().unregister(results);
        // WeChat's reply to a share reaches EventBus as a WxResult of the same type.
        assertEquals(shared.getType(), results.results.get(0).getType());
    }

    @Test
    public void vipPaymentPaysAtOnceOrThroughWeChat() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"is_success\":true}"));
        bridge("wxPayVipActive", "{\"auth_token\":\"abc\",\"is_balance\":true}");
        // A balance purchase that succeeds reports status 0 to the page without any WeChat answer.
        assertTrue(pageCall("onPayCallback").contains(JSONObject.quote("{\"status\":0,\"fail_message\":\"\"}")));
        RecordedRequest buy = server.takeRequest();
        assertEquals("/api/vip/app/buy_active", buy.getPath());
        // The auth_token leaves the JSON body and travels as a Bearer header; only is_balance is
        // posted.
        assertEquals("{\"is_balance\":true}", buy.getBody().readUtf8());
        assertEquals("Bearer abc", buy.getHeader("Authorization"));

        // When the server answers is_success false with app_pay_config, the app builds a PayReq
        // from those fields, adding packageValue "Sign=WXPay" and signType "md5".
        server.enqueue(new MockResponse().setBody("{\"is_success\":false,\"app_pay_config\":{\"appid\":\"wxa\","
                + "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"9\",\"sign\":\"s\"}}"));
        bridge("wxPayVipDirector", "{\"auth_token\":\"abc\",\"is_balance\":false}");
        // The PayReq shows up only after the looper has run, so the test waits for it.
        TestSupport.await(() -> !sent.isEmpty() && sent.get(sent.size() - 1) instanceof PayReq);
        PayReq pay = (PayReq) sent.get(sent.size() - 1);
        assertEquals("wxa p pp n 9 s Sign=WXPay md5", pay.appId + " " + pay.partnerId + " " + pay.prepayId + " "
                + pay.nonceStr + " " + pay.timeStamp + " " + pay.sign + " " + pay.packageValue + " " + pay.signType);
        assertEquals("/api/vip/app/buy_director", server.takeRequest().getPath());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled payment comes back as status -2, the SDK's ERR_USER_CANCEL code.
        answer(WXPayEntryActivity.class, paid);
        assertTrue(pageCall("onPayCallback").contains(JSONObject.quote("{\"status\":-2,\"fail_message\":\"\"}")));

        server.enqueue(new MockResponse().setResponseCode(500));
        bridge("wxPayVipActive", "{\"auth_token\":\"abc\"}");
        // A server error ends in status -1 with an empty fail_message.
        TestSupport.await(() -> shadowWeb.getLastEvaluatedJavascript().contains(JSONObject.quote("{\"status\":-1,\"fail_message\":\"\"}")));
    }

    @Test
    public void wxOpenOpensWeChatAndLeavesItUsable() throws Exception {
        bridge("wxOpen", "{}");
        // With no argument, openWXApp is recorded by name, and it is the only call.
        assertEquals("[openWXApp]", sent.toString());
        // With an unwrapped API in place, the test passes as long as both bridge calls finish
        // without throwing.
        WxClient.api = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "WX_APP_ID_PLACEHOLDER", true);
        bridge("wxOpen", "{}");
        bridge("wxLogin", "{}");
    }
}
