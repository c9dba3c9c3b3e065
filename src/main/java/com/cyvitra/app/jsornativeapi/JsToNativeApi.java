/*
 * Exposes native methods to JavaScript running in a DWebView. Each JavascriptInterface method
 * takes the page's argument and turns it into a typed parameter object with GsonUtil. It then
 * hands off to a WeChat login, share or pay handler, opens the system browser, or makes a
 * synchronous goods API call whose JSON text is returned to the page. Share and pay arguments are
 * first re-serialized to JSON and parsed into a wrapper whose fields sit under nameValuePairs. The
 * held web view is passed on to the pay handler.
 */
package com.cyvitra.app.jsornativeapi;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.cyvitra.app.XmqApp;
import com.cyvitra.app.compts.http.net.PddApi2Service;
import com.cyvitra.app.compts.http.GsonUtil;
import com.cyvitra.app.eventbus.IntentEvent;
import com.cyvitra.app.wx.LoginHandler;
import com.cyvitra.app.wx.PayHandler;
import com.cyvitra.app.wx.ShareHandler;
import com.cyvitra.app.wx.WxClient;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import wendu.dsbridge.DWebView;

public class JsToNativeApi {
	private static final String TAG = "jsToNativeApi";
	private DWebView dWebView;

	public JsToNativeApi(DWebView webView) {
		this.dWebView = webView;
	}	

	@JavascriptInterface
	public void wxLogin(Object msg) {
		// The web view cache interceptor's cache is cleared before the WeChat login handler is
		// started.
		WebViewCacheInterceptorInst.getInstance().clearCache();
		LoginHandler loginHandler = new LoginHandler();
		loginHandler.login();
	}

	/**
	 * Gson target for share arguments; the actual share fields are nested one level down under the
	 * key nameValuePairs.
	 */
	public class ShareParams {
		ShareParamsInfo nameValuePairs;

		public ShareParamsInfo getNameValuePairs() {
			return nameValuePairs;
		}

		public void setNameValuePairs(ShareParamsInfo nameValuePairs) {
			this.nameValuePairs = nameValuePairs;
		}

	}

	/**
	 * to is compared with friend, and any other value makes the share handler's first argument
	 * true. The other fields are read selectively by the three share methods.
	 */
	public class ShareParamsInfo {
		String to;
		String title;
		String desc;
		String link;
		String imgUrl;
		String text;

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	@JavascriptInterface
	public void wxShareText(Object msg) {
		// Round-trips the argument through JSON so Gson can map it onto ShareParams.
		// nameValuePairs and its to field must be present, because both are dereferenced below.
		String json = GsonUtil.toJsonString(msg);
		ShareParams sp = GsonUtil.fromJson(json, ShareParams.class);
		ShareParamsInfo spInfo = sp.getNameValuePairs();
		ShareHandler shareHandler = new ShareHandler();
		// The first argument is true for every to except exactly friend, so a value such as Friend
		// in a different case also gives true.
		shareHandler.shareText(!spInfo.getTo().equals("friend"), spInfo.getText());
	}

	@JavascriptInterface
	public void wxShareUrl(Object msg) {
		String json = GsonUtil.toJsonString(msg);
		ShareParams sp = GsonUtil.fromJson(json, ShareParams.class);
		ShareParamsInfo spInfo = sp.getNameValuePairs();
		ShareHandler shareHandler = new ShareHandler();
		shareHandler.shareWebPage(!spInfo.getTo().equals("friend"),
				spInfo.getTitle(), spInfo.getDesc(),
				spInfo.getLink(),
				spInfo.getImgUrl());
	}

	@JavascriptInterface
	public void wxShareImage(Object msg) {
		String json = GsonUtil.toJsonString(msg);
		ShareParams sp = GsonUtil.fromJson(json, ShareParams.class);
		ShareParamsInfo spInfo = sp.getNameValuePairs();
		ShareHandler shareHandler = new ShareHandler();
		// Only to and imgUrl are used here; title, desc, link and text are ignored for image
		// shares.
		shareHandler.shareImage(!spInfo.getTo().equals("friend"),
				spInfo.imgUrl);
	}

	public class WxVipParams {
		WxVipInfoParams nameValuePairs;

		public WxVipInfoParams getNameValuePairs() {
			return nameValuePairs;
		}

		public void setNameValuePairs(WxVipInfoParams nameValuePairs) {
			this.nameValuePairs = nameValuePairs;
		}

	}

	/**
	 * getAuth_token does not return the stored token as is: it prefixes it with Bearer, so abc
	 * comes back as Bearer abc.
	 */
	public class WxVipInfoParams {
		String auth_token;
		boolean is_balance;

		public String getAuth_token() {
			return "Bearer " + auth_token;
		}

		public void setAuth_token(String auth_token) {
			this.auth_token = auth_token;
		}

		public boolean isIs_balance() {
			return is_balance;
		}

		public void setIs_balance(boolean is_balance) {
			this.is_balance = is_balance;
		}
	}

	@JavascriptInterface
	public void wxPayVipActive(Object msg) {
		String json = GsonUtil.toJsonString(msg);
		WxVipParams sp = GsonUtil.fromJson(json, WxVipParams.class);
		WxVipInfoParams spInfo = sp.getNameValuePairs();
		PayHandler payHandler = new PayHandler(dWebView);
		// is_balance is read straight from the field, while the token goes through the getter so
		// that it carries the Bearer prefix.
		payHandler.buyActive(spInfo.is_balance, spInfo.getAuth_token());
	}

	@JavascriptInterface
	public void wxPayVipDirector(Object msg) {
		String json = GsonUtil.toJsonString(msg);
		WxVipParams sp = GsonUtil.fromJson(json, WxVipParams.class);
		WxVipInfoParams spInfo = sp.getNameValuePairs();
		PayHandler payHandler = new PayHandler(dWebView);
		// Same flow as wxPayVipActive, except that the parsed values go to buyDirector.
		payHandler.buyDirector(spInfo.is_balance, spInfo.getAuth_token());
	}

	@JavascriptInterface
	public void sysOpenBrowser(Object msg) {
		// A null argument does nothing; a non-null argument must be a String for the cast to
		// succeed.
		if (msg != null){
			Uri uri = Uri.parse((String) msg);
			String scheme = uri.getScheme();
			// Only http and https links are opened. Any other scheme returns without doing
			// anything, and so does a string with no scheme, where getScheme gives null and both
			// case-insensitive checks fail.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// The intent is not started here. It is posted on the IntentEvent bus, so a registered
			// subscriber has to launch it.
			IntentEvent.getIntentEventBus().post(intent);
		}
	}

	@JavascriptInterface
	public void wxOpen(Object msg){
		// Uses the static api held by WxClient; the argument is ignored.
		WxClient.api.openWXApp();
	}

	/**
	 * Gson target parsed directly from the argument's text, with fields at the top level rather
	 * than under nameValuePairs as in the share and pay arguments.
	 */
	public class PddGoodsReviewListParams{
		String goods_id;
		int page;
		int page_size;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getPage_size() {
			return page_size;
		}

		public void setPage_size(int page_size) {
			this.page_size = page_size;
		}
	}

	@JavascriptInterface
	public String pddGoodsReviewList(Object msg){
		// msg.toString() must already be the JSON text. A null msg throws here, before the try
		// block that handles API failures.
		String json = msg.toString();
		PddGoodsReviewListParams reviewListParams = GsonUtil.fromJson(json,
				PddGoodsReviewListParams.class);

		String responseJson = "";
		try {
			byte[] body = PddApi2Service.GoodsReviewList(reviewListParams.goods_id, reviewListParams.page, reviewListParams.page_size);
			// The body is decoded with the app's DefaultAcceptCharset. A null body, or any
			// exception from the call, leaves responseJson empty.
			responseJson = body != null ? new String(body, XmqApp.DefaultAcceptCharset) : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty result is replaced by {}, so the page gets an empty JSON object instead of an
		// empty string.
		if ("".equals(responseJson)){
			return "{}";
		} else {
			return responseJson;
		}
	}

	@JavascriptInterface
	public String pddGoodsReviewInfo(Object msg){
		// The argument is taken as the goods ID string itself, not as JSON.
		String goodsID = (String)msg;
		String responseJson = "";
		try {
			byte[] body = PddApi2Service.GoodsReviewInfo(goodsID);
			responseJson = body != null ? new String(body, XmqApp.DefaultAcceptCharset) : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("".equals(responseJson)){
			return "{}";
		} else {
			return responseJson;
		}
	}

	@JavascriptInterface
	public String pddGoodsDetail(Object msg){
		// Same pattern as pddGoodsReviewInfo, but it calls GoodsDetail for the given goods ID.
		String goodsID = (String)msg;
		String responseJson = "";
		try {
			byte[] body = PddApi2Service.GoodsDetail(goodsID);
			responseJson = body != null ? new String(body, XmqApp.DefaultAcceptCharset) : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("".equals(responseJson)){
			return "{}";
		} else {
			return responseJson;
		}
	}
}
