/*
 * Receives share and login results that WeChat returns to the app, turns each into a WxResult
 * posted on EventBus, and then closes itself. It relies on WxClient.api being set before WeChat
 * launches it.
 */
package com.cyvitra.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cyvitra.app.model.WxResult;
import com.cyvitra.app.wx.WxClient;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If WxClient.api has not been set yet, wxAPI is null and handleIntent throws here.
        wxAPI = WxClient.api;
        wxAPI.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike WXPayEntryActivity, the new intent is not stored with setIntent, so getIntent
        // still returns the first one.
        wxAPI.handleIntent(intent, this);
        Log.i("devlog","WXEntryActivity onNewIntent");
    }

	@Override
	public void onReq(BaseReq req) {
		Log.i("devlog","WXEntryActivity onReq:"+req);
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){	//判断是微信 分享回调
			Log.i("devlog","微信分享操作.....");
			// Share results carry no code, so the third field is left empty.
			WxResult data = new WxResult(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX,resp.errCode,"");
			EventBus.getDefault().post(data);
		}else if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){//判断是微信登录回调
			Log.i("devlog","微信登录操作.....");
			// The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp; its code is the
			// login code passed on to subscribers.
			SendAuth.Resp sendAuthResp = (SendAuth.Resp)resp;
			WxResult data = new WxResult(ConstantsAPI.COMMAND_SENDAUTH,resp.errCode,sendAuthResp.code);
			EventBus.getDefault().post(data);
		}
		// Runs for every response, so any type other than share or login is dropped without an
		// event.
		finish();
	}
}
