/*
 * Routes a DWebView's navigation and resource loading through app logic. Links with either of two
 * app schemes open in an external activity, and links on one shop host that carry a cpsSign
 * parameter are resolved through the coupon API before anything is loaded. Resource requests go to
 * a cache interceptor, except those under the app's API prefix. Those are re-sent through the
 * shared OkHttpClient so headers can be added, along with any POST body captured by the JavaScript
 * bridge. The bridge hands that body over through nextMessageIsAjaxRequest, and the next
 * intercepted API request consumes and clears it under the same lock.
 */
package com.cyvitra.app.webclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.cyvitra.app.XmqApp;
import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.net.ApiDataSource;
import com.cyvitra.app.compts.http.net.req.PddCouponUrlReq;
import com.cyvitra.app.compts.http.net.resp.PddCouponUrlResp;
import com.cyvitra.app.compts.http.rx.ResponseSubscriber;
import com.cyvitra.app.compts.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import wendu.dsbridge.DWebView;

public class InterceptingWebViewClient extends WebViewClient {
	public static final String TAG = "InterceptingWebViewClient";

	private Context mContext = null;
	private DWebView mWebView = null;

	/**
	 * Bridge object exposed to page scripts; it calls back into nextMessageIsFormRequest and
	 * nextMessageIsAjaxRequest on this client.
	 */
	private PostInterceptJavascriptInterface mJSSubmitIntercept = null;
	/**
	 * Shared client from ApiDataSource, so intercepted API calls use the same configuration as the
	 * app's other network calls.
	 */
	private OkHttpClient client = null;

	public InterceptingWebViewClient(Context context, DWebView webView) {
		super();
		mContext = context;
		mWebView = webView;

		client = ApiDataSource.getInstance().getOkHttpClient();
		mJSSubmitIntercept = new PostInterceptJavascriptInterface(this);
		// Registered in the constructor, so scripts can reach it under "interception" from the
		// first page loaded.
		mWebView.addJavascriptInterface(mJSSubmitIntercept , "interception");
	}


	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		String url = uri.toString();
		// Returning true keeps the WebView from trying to load a scheme it cannot render; the URI
		// is handed to whichever activity handles it.
		if (url.startsWith("weixin://") || url.startsWith("taobao://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			return true;
		} else if (url.startsWith("https://mobile.yangkeduo.com")) {
			return toPddWeixinUrl(url);
		} else {
			return false;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("weixin://") || url.startsWith("taobao://")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			return true;
		} else if (url.startsWith("https://mobile.yangkeduo.com")) {
			return toPddWeixinUrl(url);
		} else {
			return false;
		}
	}

	/**
	 * A link without cpsSign, e.g. one with only goods_id, returns false and loads normally.
	 * Otherwise the five query values and the full URL go to the coupon API, and true is returned
	 * at once; the outcome arrives later in the subscriber.
	 */
	private boolean toPddWeixinUrl(String pddUrl) {
		Uri pddUri = Uri.parse(pddUrl);
		String goods_id = pddUri.getQueryParameter("goods_id");
		String pid = pddUri.getQueryParameter("pid");
		String customParameters = pddUri.getQueryParameter("customParameters");
		String cpsSign = pddUri.getQueryParameter("cpsSign");
		String duoduo_type = pddUri.getQueryParameter("duoduo_type");
		if (TextUtils.isEmpty(cpsSign)) {
			return false;
		}
		PddCouponUrlReq req = new PddCouponUrlReq(goods_id, pid, customParameters, cpsSign, duoduo_type, pddUrl);
		ApiDataSource.getInstance().pddCouponUrl(req).subscribe(new ResponseSubscriber<PddCouponUrlResp>() {
			@Override
			public void onSuccess(PddCouponUrlResp resp) {
				// Starts empty so that a null result falls to the else branch and the original
				// page is reloaded.
				String url = "";
				if (resp.getResult() != null) {
					url = resp.getResult().getUrl();
				}
				// Only an app-scheme result opens externally; any other result, including an
				// ordinary https link, is dropped and the original URL reloaded.
				if (url.startsWith("weixin://") || url.startsWith("taobao://")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				} else {
					// Posting queues the load on the WebView's message queue instead of running it
					// inside the subscriber callback.
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl(pddUrl);
							// Every load in this class is paired with this call, giving the cache
							// interceptor the same URL and the current user agent.
							WebViewCacheInterceptorInst.getInstance().loadUrl(pddUrl,
									mWebView.getSettings().getUserAgentString());
						}
					});
				}
			}

			@Override
			public void onFailure(ApiException e) {
				LogUtils.e(TAG, e);
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(pddUrl);
						WebViewCacheInterceptorInst.getInstance().loadUrl(pddUrl,
								mWebView.getSettings().getUserAgentString());
					}
				});

			}

			@Override
			public void onError(Throwable e) {
				// Unlike onFailure, this path loads directly rather than through post.
				mWebView.loadUrl(pddUrl);
				WebViewCacheInterceptorInst.getInstance().loadUrl(pddUrl,
						mWebView.getSettings().getUserAgentString());
			}
		});
		// Cancels the WebView's own navigation; the page is loaded only by the callbacks above.
		return true;
	}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // This older callback switches to the offline page for any error, with no frame or scheme
        // check.
        mWebView.loadUrl(XmqApp.OFFLINE_HTML);
        WebViewCacheInterceptorInst.getInstance().loadUrl(XmqApp.OFFLINE_HTML,
                mWebView.getSettings().getUserAgentString());
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The "http" prefix also matches https; failing subresources or other schemes leave the
        // current page in place.
        if (request.isForMainFrame() && request.getUrl().toString().startsWith("http")) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(XmqApp.OFFLINE_HTML);
                    WebViewCacheInterceptorInst.getInstance().loadUrl(XmqApp.OFFLINE_HTML,
                            mWebView.getSettings().getUserAgentString());
                }
            });
        }
		super.onReceivedError(view, request, error);
	}

	@Override
	@Nullable
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Every resource goes to the cache interceptor; any exception falls back to the WebView's
		// default loading.
		try {
			return WebResourceResponseAdapter
					.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
		} catch (Exception e) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		String url = uri.toString();
		// Outside the API prefix only IllegalArgumentException from the cache interceptor falls
		// back to default loading.
		if (!url.startsWith("https://wx.coupons.example/api")) {
			try {
				return WebResourceResponseAdapter.adapter(
						WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));
			} catch (IllegalArgumentException e) {
				return super.shouldInterceptRequest(view, request);
			}
		} else {
			boolean goodsRequest = false;
			// A GET under /api/goods blocks network images until the response is read;
			// goodsRequest makes each exit path below unblock them.
			if (uri.getPath().startsWith("/api/goods") && "GET".equals(request.getMethod())) {
			    //阻止网络图片显示
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mWebView.getSettings().getBlockNetworkImage()) {
                            mWebView.getSettings().setBlockNetworkImage(true);
                        }
                    }
                });
                goodsRequest = true;
            }
			try {
				MediaType JSON = MediaType.parse(XmqApp.DefaultContentType);
                // Missing headers become empty strings, so the rebuilt request always carries
                // both.
                String authorization = request.getRequestHeaders().get("Authorization") == null ? "": request.getRequestHeaders().get("Authorization");
                String userAgent = request.getRequestHeaders().get("User-Agent") == null ? "": request.getRequestHeaders().get("User-Agent");
                if (request.getRequestHeaders().get("User-Agent") !=null) {
                	userAgent = request.getRequestHeaders().get("User-Agent");
                	// For example, a header of "Mozilla/5.0" without the app suffix becomes
                	// "Mozilla/5.0" + XmqApp.XmqUserAgent; a header that already contains it is
                	// left unchanged, so the suffix is never doubled.
                	if (!userAgent.contains(XmqApp.XmqUserAgent)) {
                		userAgent = userAgent + XmqApp.XmqUserAgent;
					}
				}
				Request req = null;
				// Uses the same lock as nextMessageIsAjaxRequest, so the pending contents are read
				// and cleared as one step.
				synchronized (this) {
					// The method comes from the bridge-captured contents, not request.getMethod();
					// with no captured POST contents, the request is re-sent as GET.
					if (isPOST()) {
						RequestBody rb = null;
                        if(mNextAjaxRequestContents != null) {
                            rb = RequestBody.create(JSON, mNextAjaxRequestContents.body);
                        }
                        req = new Request.Builder().url(url).post(rb)
						.addHeader("Accept-Charset", XmqApp.DefaultAcceptCharset)
						.addHeader("Content-Type", XmqApp.DefaultContentType)
						.addHeader("Authorization", authorization)
                        .addHeader("User-Agent", userAgent).build();
					} else {
						req = new Request.Builder().url(url).get()
                                .addHeader("Accept-Charset", XmqApp.DefaultAcceptCharset)
                                .addHeader("Content-Type", XmqApp.DefaultContentType)
                                .addHeader("Authorization", authorization)
                                .addHeader("User-Agent", userAgent).build();
					}
					// Cleared after every API request, so stored contents apply only to the next
					// request intercepted.
					mNextAjaxRequestContents = null;
				}
				Response response = null;
				try {
					// Runs synchronously on the thread that called shouldInterceptRequest.
					response = client.newCall(req).execute();
				} catch (Exception e) {
					LogUtils.e(TAG, url);
					// Rethrown to the outer catch, which unblocks images and returns null.
					throw e;
				}
				// The body is read fully into memory before close, so the stream stays readable
				// after the response is closed.
				ByteArrayInputStream input = response.body() == null ? null : new ByteArrayInputStream(response.body().bytes());
				response.close();
				//获取完成后显示图片
                unblockNetworkImages(goodsRequest);
				// Always labelled with the app's default content type and charset, whatever the
				// server sent.
				return new WebResourceResponse(XmqApp.DefaultContentType, XmqApp.DefaultAcceptCharset, input);
			} catch (FileNotFoundException error) {
				LogUtils.w(TAG, "Error 404:" + error.getMessage());
				error.printStackTrace();
                unblockNetworkImages(goodsRequest);
			} catch (Exception error) {
				error.printStackTrace();
				unblockNetworkImages(goodsRequest);
			}
			// Null lets the WebView load the request itself.
			return null;
		}
	}

	/**
	 * True only for captured contents whose method is exactly "POST"; the comparison is
	 * case-sensitive.
	 */
	private boolean isPOST() {
		return mNextAjaxRequestContents != null && mNextAjaxRequestContents.method.equals("POST");
	}

    /**
     * Posted like the blocking step, so the two settings changes run in queue order.
     */
    private void unblockNetworkImages(boolean goodsRequest) {
        if (goodsRequest) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    //显示图片
                    if (mWebView.getSettings().getBlockNetworkImage()) {
                        mWebView.getSettings().setBlockNetworkImage(false);
                    }
                }
            });
        }
    }

	public String getType(Uri uri) {
		String mimeType = mContext.getContentResolver().getType(uri);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		return mimeType;
	}

	public void nextMessageIsFormRequest(PostInterceptJavascriptInterface.FormRequestContents nextFormRequestContents) {
		mNextFormRequestContents = nextFormRequestContents;
	}

	/**
	 * A second call before an API request consumes the contents overwrites the first.
	 */
	public synchronized void nextMessageIsAjaxRequest(PostInterceptJavascriptInterface.AjaxRequestContents nextAjaxRequestContents) {
		mNextAjaxRequestContents = nextAjaxRequestContents;
	}

	private PostInterceptJavascriptInterface.FormRequestContents mNextFormRequestContents = null;
	private PostInterceptJavascriptInterface.AjaxRequestContents mNextAjaxRequestContents = null;

	public static String injectIsParams(String body) throws UnsupportedEncodingException {
		return body;
	}
}
