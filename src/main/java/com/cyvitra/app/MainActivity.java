/*
 * Hosts the app's web page in a DSBridge web view and connects it to native code. onCreate sets up
 * the web view first: JavaScript on, the app's user-agent suffix, the JsToNativeApi bridge object
 * and the intercepting client. It then registers on the intent bus, the push bus and the default
 * EventBus, and only then loads the page; onDestroy unregisters from the same three. After that,
 * bus events drive the activity: an Intent is started, a push payload becomes a notification that
 * reopens this activity, and a WeChat result either trades a login code for a token or reports a
 * payment outcome to the page through NativeToJsApi.
 */
package com.cyvitra.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.WebSettings;
import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.net.ApiDataSource;
import com.cyvitra.app.compts.http.rx.ResponseSubscriber;
import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.eventbus.IntentEvent;
import com.cyvitra.app.eventbus.PushEvent;
import com.cyvitra.app.jsornativeapi.JsToNativeApi;
import com.cyvitra.app.jsornativeapi.NativeToJsApi;
import com.cyvitra.app.model.NotificationInfo;
import com.cyvitra.app.model.UserAuthToken;
import com.cyvitra.app.model.WxResult;
import com.cyvitra.app.push.getui.PushNotificationManager;
import com.cyvitra.app.webclient.InterceptingWebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

/**
 * The shop page in a DSBridge web view, joined to the native bridge, the intercepting web client
 * and the intent, push and WeChat result buses.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    private DWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends to the engine's own string rather than replacing it, so pages still see the
        // stock agent, followed by the app's marker.
        settings.setUserAgentString(settings.getUserAgentString() + XmqApp.XmqUserAgent);
        // Registered before loadUrl, so the native methods already exist when the page's first
        // scripts run.
        webView.addJavascriptObject(new JsToNativeApi(webView), null);
        webView.setWebViewClient(new InterceptingWebViewClient(this, webView));

        // Registering before the page loads means no event posted during start-up is missed; each
        // register here is paired with an unregister in onDestroy, or the bus would keep posting
        // to a destroyed activity.
        IntentEvent.getIntentEventBus().register(this);
        PushEvent.getPushEventBus().register(this);
        EventBus.getDefault().register(this);
        webView.loadUrl(XmqApp.HTML_PAGE);
    }

    @Override
    protected void onDestroy() {
        IntentEvent.getIntentEventBus().unregister(this);
        PushEvent.getPushEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so an Intent may be posted from any thread and the activity
     * still starts on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntentEvent(Intent intent) {
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(NotificationInfo notificationInfo) {
        // With request code 0 and the same target intent, every push gets the same PendingIntent
        // (its extras updated), so a tap on any notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        PushNotificationManager.getInstance().pushNotification(getApplicationContext(), notificationInfo, pendingIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResult(WxResult result) {
        // Only a login answer with ERR_OK is traded for a token; a cancelled or denied login moves
        // on to the else-if and is ignored unless its type equals WX_PAY_RESULT.
        if (result.getType() == ConstantsAPI.COMMAND_SENDAUTH && result.getErrCode() == BaseResp.ErrCode.ERR_OK) {
            // The code goes out with this client's id. On success the token is pushed into the
            // page; an ApiException is only logged, and other errors are logged by
            // ResponseSubscriber itself.
            ApiDataSource.getInstance().wxToken(result.getCode(), XmqApp.getClientId())
                    .subscribe(new ResponseSubscriber<UserAuthToken>() {
                        @Override
                        public void onSuccess(UserAuthToken token) {
                            new NativeToJsApi(webView).onAuthToken(token);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            LogUtils.e(TAG, e);
                        }
                    });
        } else if (result.getType() == WxResult.WX_PAY_RESULT) {
            // Every pay answer reaches the page, success or not, with its raw errCode and an empty
            // second argument; the page reads the code.
            new NativeToJsApi(webView).onPayCallback(result.getErrCode(), "");
        }
    }
}
