/*
 * Sets up app-wide state and the in-app web layer. Static fields hold the shared configuration
 * read elsewhere: web cache mode, home and offline page URLs, user-agent suffix, request defaults
 * and a client id. onCreate fills the cache mode and home URL, then, only in the main process,
 * starts the X5 web engine, installs the web resource cache interceptor and initializes
 * OpenInstall.
 */
package com.cyvitra.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.fm.openinstall.OpenInstall;
import com.tencent.smtt.sdk.QbSdk;
import com.cyvitra.app.compts.log.LogUtils;

import java.io.File;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class XmqApp extends MultiDexApplication {
	protected static XmqApp mInstance;
	private static final String TAG = "XmqApplication";
	public static CacheType webCacheType;
	public static String HTML_PAGE;
	public static String OFFLINE_HTML = "file:///android_asset/index.html";

	public static String XmqUserAgent = ";CyvitraClient/1.0.0.2";
	public static String DefaultAcceptCharset = "UTF-8";
	public static String DefaultContentType = "application/json";
	private static String clientId = "";

	public XmqApp(){
		// Set here as well as in onCreate so getApp returns this instance even before onCreate
		// runs.
		mInstance = this;
	}

	public static XmqApp getApp(){
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Throws IllegalArgumentException if CacheType has no FORCE constant.
		webCacheType = CacheType.valueOf("FORCE");
		HTML_PAGE = "https://wx.shop.example/#/home";
		// Other processes of this app skip the SDK and cache setup.
		if (isMainProcess()) {
			QbSdk.initX5Environment(this,  new QbSdk.PreInitCallback() {
				@Override
				public void onCoreInitFinished() {
					LogUtils.d(TAG,"onCoreInitFinished");

				}
				@Override
				public void onViewInitFinished(boolean b) {
					LogUtils.d(TAG,"onCoreInitFinished");
				}
			});
			initWebCache();
			OpenInstall.init(this);
		}
	}

	public boolean isMainProcess(){
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getApplicationInfo().packageName;
		int myPid = Process.myPid();
		// Matches only when an entry has this pid and a name exactly equal to the package name, so
		// a process named like "package:service" yields false.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	private void initWebCache(){
		// web resource cache, 100 MB in the external cache dir
		WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
		LogUtils.i(TAG, this.getExternalCacheDir(), "web_cache");
		// Cache size is 1024 * 1024 * 100 = 104,857,600 bytes; timeouts are in seconds.
		builder.setCachePath(new File(this.getExternalCacheDir(), "web_cache"))
				.setCacheSize(1024 * 1024 * 100)
				.setConnectTimeoutSecond(20)
				.setReadTimeoutSecond(20)
				.setCacheType(webCacheType);
		// also cache json, never swf
		CacheExtensionConfig config = new CacheExtensionConfig();
		config.addExtension("json").removeExtension("swf");
		builder.setCacheExtensionConfig(config);
		// The builder must be fully configured before this call, since init consumes it.
		WebViewCacheInterceptorInst.getInstance().init(builder);
	}

	public static String getClientId() {
		return clientId;
	}

	/**
	 * Starts as an empty string; any value, including null, is stored unchecked.
	 */
	public static void setClientId(String id){
		clientId = id;
	}
}
