/*
 * Wraps a request from the X5 engine in an anonymous android.webkit.WebResourceRequest whose
 * getters each call through to the wrapped request when asked, so nothing is copied up front.
 */
package com.cyvitra.app.webclient;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;

/**
 * Shows an X5 request to the web cache as an android.webkit one.
 */
public class WebResourceRequestAdapter {

	/**
	 * The request must not be null; a null one is only noticed when a getter is first called.
	 */
	public static android.webkit.WebResourceRequest adapter(final WebResourceRequest request) {
		return new android.webkit.WebResourceRequest() {
			@Override
			public Uri getUrl() {
				return request.getUrl();
			}

			@Override
			public boolean isForMainFrame() {
				return request.isForMainFrame();
			}

			@Override
			public boolean isRedirect() {
				return request.isRedirect();
			}

			@Override
			public boolean hasGesture() {
				return request.hasGesture();
			}

			@Override
			public String getMethod() {
				return request.getMethod();
			}

			@Override
			public Map<String, String> getRequestHeaders() {
				return request.getRequestHeaders();
			}
		};
	}
}
