/*
 * Sends native events into the page held by a DWebView. Each public method packs its data into an
 * object, serializes it to JSON with GsonUtil, and calls the JavaScript handler of the same name
 * (onAuthToken, onPayCallback or jumpToPage) with that string as its only argument. Every call is
 * posted to the view's message queue, so it runs on the thread that owns the view whatever thread
 * the caller is on. The value returned by the page's handler is only logged.
 */
package com.cyvitra.app.jsornativeapi;

import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.compts.http.GsonUtil;
import com.cyvitra.app.model.UserAuthToken;

import java.util.Map;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class NativeToJsApi {

	private static final String TAG = "nativeToJsApi";
	private DWebView dWebView;

	public NativeToJsApi(DWebView webView) {
		this.dWebView = webView;
	}	
	
	public void onAuthToken(final UserAuthToken token){
		// token is serialized inside run, not at call time, so any change made to it before the
		// posted Runnable executes is what gets sent.
		dWebView.post(new Runnable() {
			@Override
			public void run() {
				dWebView.callHandler("onAuthToken", new Object[]{GsonUtil.toJsonString(token)},
						new OnReturnValue<Object>(){
					@Override
					public void onValue(Object o) {
						if (o != null){
							// Logs only whether the page's return value is a String, as true or
							// false, not the value itself.
							LogUtils.i(TAG, o.getClass().equals(String.class));
						} else {
							LogUtils.i(TAG, "obj is null");
						}
					}
				});
			}
		});
	}

	/**
	 * Sent to the page as JSON with keys status and fail_message, e.g.
	 * {"status":1,"fail_message":null}.
	 */
	public class PayResult {
		int status;
		String fail_message;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getFail_message() {
			return fail_message;
		}

		public void setFail_message(String fail_message) {
			this.fail_message = fail_message;
		}

		public PayResult(int status, String fail_message) {
			this.status = status;
			this.fail_message = fail_message;
		}
	}

	public void onPayCallback(int status,String fail_message){
		// The result object is built now but turned into JSON only when the posted Runnable runs,
		// for example {"status":1,"fail_message":null} for a status of 1 with no message.
		final PayResult payResult = new PayResult(status,fail_message);
		dWebView.post(new Runnable() {
			@Override
			public void run() {
				dWebView.callHandler("onPayCallback", new Object[]{GsonUtil.toJsonString(payResult)},
						new OnReturnValue<Object>(){
					@Override
					public void onValue(Object o) {
						if (o != null){
							LogUtils.i(TAG, o.getClass().equals(String.class));
						} else {
							LogUtils.i(TAG, "obj is null");
						}
					}
				});
			}
		});
	}

	/**
	 * Gson serializes this to a JSON object with the keys url, in_params and out_params, keeping
	 * the underscored field names as they are.
	 */
	public class JumpToPageParams{
		String url;
		Map<String,Object> in_params;
		Map<String,Object> out_params;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Map<String, Object> getIn_params() {
			return in_params;
		}

		public void setIn_params(Map<String, Object> in_params) {
			this.in_params = in_params;
		}

		public Map<String, Object> getOut_params() {
			return out_params;
		}

		public void setOut_params(Map<String, Object> out_params) {
			this.out_params = out_params;
		}

		public JumpToPageParams(String url, Map<String,Object> in_params, Map<String,Object> out_params){
			this.url = url;
			this.in_params = in_params;
			this.out_params = out_params;
		}
	}

	public void jumpToPage(final String url, Map<String,Object> in_params, Map<String,Object> out_params){
		// The maps are stored by reference, not copied, so changes made to them before the
		// Runnable runs show up in the JSON sent to the page.
		final JumpToPageParams jumpToPageParams = new JumpToPageParams(url, in_params, out_params);
		dWebView.post(new Runnable() {
			@Override
			public void run() {
				dWebView.callHandler("jumpToPage", new Object[]{GsonUtil.toJsonString(jumpToPageParams)},
						new OnReturnValue<Object>(){
							@Override
							public void onValue(Object o) {
								if (o != null){
									LogUtils.i(TAG, o.getClass().equals(String.class));
								} else {
									LogUtils.i(TAG, "obj is null");
								}
							}
						});
			}
		});
	}
}
