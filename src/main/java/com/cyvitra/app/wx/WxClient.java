/*
 * Holds the shared WeChat app ID, the thumbnail edge length and the API handle.
 */
package com.cyvitra.app.wx;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxClient {
	
	public static final  String APP_ID = "YOUR_WX_APP_ID";
	
	public static final int THUMB_SIZE = 120;
	
	public static IWXAPI api = null;

}
