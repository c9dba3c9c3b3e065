/*
 * Robolectric tests that follow the app's start: SplashActivity's timed flow into MainActivity and
 * its web view, the application's web cache and X5 setup with its main-process check, and link
 * intents reaching the OpenInstall log. Each test gets a fresh local HTTPS server from
 * TestSupport, which answers for the app's own host names. Each test also clears the static
 * WxClient.api, so the moment the splash flow registers with WeChat can be seen.
 */
package com.cyvitra.app;

import static com.cyvitra.app.TestSupport.shadowWeb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.cyvitra.app.compts.utils.InputStreamUtil;
import com.cyvitra.app.push.getui.GetuiPushService;
import com.cyvitra.app.splash.SplashActivity;
import com.cyvitra.app.webclient.InterceptingWebViewClient;
import com.cyvitra.app.wx.WxClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.QbSdk;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // WxClient.api is static and outlives a test; nulling it lets the assertNull and
        // assertNotNull below show exactly when the splash flow sets it.
        WxClient.api = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void splashDelayEndsInMainActivityShowingTheShopPage() throws Exception {
        server.enqueue(new MockResponse().setBody("<html></html>"));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowActivity shadowSplash = shadowOf(splash);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

        // Looper time adds up to 1400 + 1400 = 2800 ms across a stop/start cycle with nothing
        // requested yet, and the flow has run by 2900 ms, after the extra 100 ms below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        controller.stop().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowSplash.getLastRequestedPermission());
        assertNull(WxClient.api);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // By then the flow has started the push service and preloaded the shop page: the server
        // sees a GET of "/" whose User-Agent ends with the app's own suffix.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetuiPushService.class.getName(), push.getComponent().getClassName());
        RecordedRequest preload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/", preload.getPath());
        assertTrue(preload.getHeader("User-Agent").endsWith(XmqApp.XmqUserAgent));
        IWXAPI api = WxClient.api;
        assertNotNull(api);

        // All three permissions go in one request, which Robolectric records as a started activity
        // with ACTION_REQUEST_PERMISSIONS; that intent has to be taken off the queue before
        // MainActivity's intent can be read.
        ShadowActivity.PermissionsRequest request = shadowSplash.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowSplash.getNextStartedActivity().getAction());
        // Denying all three still leads on to MainActivity, and the splash finishes.
        int[] denied = new int[3];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        Intent next = shadowSplash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Restarting the finishing splash past its delay must not build a new WeChat API: the same
        // instance is still there.
        controller.stop().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertSame(api, WxClient.api);

        // Building MainActivity from the splash's own intent keeps whatever extras the splash
        // passed.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        DWebView webView = main.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowWeb(webView);
        // The main page loads the app's fixed page through an intercepting client, with an
        // "interception" script interface beside the bridge.
        assertEquals(XmqApp.HTML_PAGE, shadowWeb.getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof InterceptingWebViewClient);
        assertNotNull(shadowWeb.getJavascriptInterface("interception"));
        // JsToNativeApi answers on the bridge: with no server for the review, it gives "{}".
        server.shutdown();
        // The bridge takes the method name and its argument as JSON text, here the JSON string
        // "1".
        DWebView.Bridge bridge = (DWebView.Bridge) shadowWeb.getJavascriptInterface(DWebView.BRIDGE_NAME);
        assertEquals("{}", bridge.call("pddGoodsReviewInfo", "\"1\""));
        mainController.destroy();
    }

    @Test
    public void appSetsUpWebCacheAndX5OnlyInItsMainProcess() throws Exception {
        XmqApp app = (XmqApp) RuntimeEnvironment.getApplication();
        // X5 is already set up when the test body runs, since Robolectric creates the application
        // first.
        assertTrue(QbSdk.getIsInitX5Environment());
        // One response only, marked no-store: the loop reads the JSON twice, yet the server count
        // stays at 1, so the second read comes from the web cache.
        server.enqueue(new MockResponse().setBody("{}").addHeader("Cache-Control", "no-store"));
        WebViewCacheInterceptorInst cache = WebViewCacheInterceptorInst.getInstance();
        for (int i = 0; i < 2; i++) {
            try (InputStream data = cache.interceptRequest("https://wx.shop.example/data.json").getData()) {
                assertEquals("{}", new String(InputStreamUtil.toByteArray(data)));
            }
        }
        assertEquals(1, server.getRequestCount());
        // A .swf URL is not intercepted at all: the result is null and no request is made.
        assertNull(cache.interceptRequest("https://wx.shop.example/movie.swf"));
        assertEquals(1, server.getRequestCount());
        assertTrue(app.getExternalCacheDir().toPath().resolve("web_cache").toFile().isDirectory());

        assertTrue(app.isMainProcess());
        // A process list whose only entry has this pid but a ":pushservice" name makes
        // isMainProcess false, so the check goes by the name of the current process.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        assertFalse(app.isMainProcess());
    }

    @Test
    public void linkIntentWakesOpenInstallAdapterWithItsChannelAndData() {
        // The channel and data query parameters both show up in the first OpenInstall log line; a
        // launch without a link logs nothing under that tag.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyvitra://open?channel=shop7&data=invite42"));
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        String logged = ShadowLog.getLogsForTag("OpenInstall").get(0).msg;
        assertTrue(logged, logged.contains("shop7") && logged.contains("invite42"));

        ShadowLog.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("OpenInstall").isEmpty());
    }
}
