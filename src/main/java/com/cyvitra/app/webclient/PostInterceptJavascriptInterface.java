package com.cyvitra.app.webclient;

import android.webkit.JavascriptInterface;

/**
 * Added to the web view as "interception": before the page sends an ajax request or submits a
 * form, it reports the method and body here, since a web view does not show request bodies to
 * shouldInterceptRequest.
 */
public class PostInterceptJavascriptInterface {

	private final InterceptingWebViewClient mWebViewClient;

	public PostInterceptJavascriptInterface(InterceptingWebViewClient webViewClient) {
		mWebViewClient = webViewClient;
	}

	@JavascriptInterface
	public void customAjax(final String method, final String body) {
		mWebViewClient.nextMessageIsAjaxRequest(new AjaxRequestContents(method, body));
	}

	@JavascriptInterface
	public void customSubmit(final String method, final String body) {
		mWebViewClient.nextMessageIsFormRequest(new FormRequestContents(method, body));
	}

	public static class AjaxRequestContents {
		public String method;
		public String body;

		public AjaxRequestContents(String method, String body) {
			this.method = method;
			this.body = body;
		}
	}

	public static class FormRequestContents {
		public String method;
		public String body;

		public FormRequestContents(String method, String body) {
			this.method = method;
			this.body = body;
		}
	}
}
