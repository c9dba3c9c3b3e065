package com.cyvitra.app.wx;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Asks WeChat to log the user in; the answer comes back through WXEntryActivity.
 */
public class LoginHandler {

	public void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		WxClient.api.sendReq(req);
	}
}
