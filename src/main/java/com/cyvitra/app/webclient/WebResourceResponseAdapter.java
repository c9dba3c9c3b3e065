package com.cyvitra.app.webclient;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Turns the web cache's android.webkit response into the X5 one; null stays null.
 */
public class WebResourceResponseAdapter {

	public static WebResourceResponse adapter(android.webkit.WebResourceResponse response) {
		if (response == null) {
			return null;
		}
		return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
				response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
	}
}
