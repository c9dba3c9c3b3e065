/*
 * Splash screen that locks portrait, passes each incoming intent to OpenInstall for wake-up data,
 * and after a 1.5 second delay starts the app's services. That delayed step initializes the Getui
 * SDK, warms the WebView cache for the main HTML page, registers GeTuiPushIntentService, requests
 * phone and storage permissions and sets up the shared WeChat API. Leaving for MainActivity
 * happens only when the permission request completes or fails, so the splash stays up until the
 * user has answered every prompt. onStop cancels the delayed step, and onDestroy disposes the
 * permission subscription.
 */
package com.cyvitra.app.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvitra.app.MainActivity;
import com.cyvitra.app.R;
import com.cyvitra.app.XmqApp;
import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.push.getui.GeTuiPushIntentService;
import com.cyvitra.app.push.getui.GetuiPushService;
import com.cyvitra.app.wx.WxClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class SplashActivity extends AppCompatActivity {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * All three permissions go out in one request, so the user sees one permission flow instead of
     * several.
     */
    private static final String[] STORAGE_AND_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String TAG = "SplashActivity";
    /**
     * Holds the permission subscription so onDestroy can dispose it if the activity dies before
     * the request finishes.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        // Reads wake-up data from the launching intent. The result arrives later through
        // wakeUpAdapter.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance are passed to OpenInstall as well, so wake-ups
        // are not missed when the activity is reused.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the main thread 1500 ms after every onStart, unless onStop comes first. Only the
        // WeChat setup is guarded against repeating; the other calls run again on each start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * 初始化个推
                 */
                // 注册个推 sdk 服务
                PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
                // Preloads XmqApp.HTML_PAGE with the app's user agent through the cache
                // interceptor, so later WebView loads can use the cached copy.
                WebViewCacheInterceptorInst.getInstance().loadUrl(XmqApp.HTML_PAGE, XmqApp.XmqUserAgent);
                // 注册接收消息的类
                PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiPushIntentService.class);

                /**
                 * 请求手机相关权限
                 */
                applyPermissions();
                //微信平台初始化
                if (WxClient.api == null) {
                    // WxClient.api is static, so the null check keeps one registered WeChat API
                    // per process even though this runnable runs on every start.
                    WxClient.api = WXAPIFactory.createWXAPI(SplashActivity.this, "WX_APP_ID_PLACEHOLDER", true);
                    WxClient.api.registerApp("WX_APP_ID_PLACEHOLDER");
                }
            }
        }, 1500L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending callback on this Handler. A stop within 1500 ms
        // therefore skips the whole delayed setup until the next onStart posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
        wakeUpAdapter = null;
    }


    /**
     * requestEach emits one Permission per name and then completes. Both completion and error lead
     * to MainActivity, so a denial never blocks startup.
     */
    private void applyPermissions() {
        // Rx权限申请：首次将所需权限一起申请，防止多次请求权限
        Disposable applyDisposable = new RxPermissions(this)
                .requestEach(STORAGE_AND_PHONE_STATE)
                .subscribeWith(new DisposableObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        // Each of the three outcomes is only logged; no branch asks again or opens
                        // settings.
                        if (permission.granted) {
                            LogUtils.d(TAG,permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            LogUtils.d(TAG, permission.name + " is denied. More info should be provided.");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            LogUtils.d(TAG, permission.name + " is denied.");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        jumpToMain();
                    }

                    @Override
                    public void onComplete() {
                        jumpToMain();
                    }
                });

        mCompositeDisposable.add(applyDisposable);
    }

    /**
     * finish() removes the splash from the back stack, so Back in MainActivity does not return
     * here. The fade transition is applied after the start and finish calls it replaces.
     */
    private void jumpToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        // Channel code and bind data are read but not used further; only the AppData's toString is
        // logged.
        @Override
        public void onWakeUp(AppData appData) {
            //获取渠道数据
            String channelCode = appData.getChannel();
            //获取绑定数据
            String bindData = appData.getData();
            LogUtils.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
        }
    };
}
