/*
 * Receives WeChat payment results, posts each one on EventBus as a WxResult of type WX_PAY_RESULT,
 * and closes itself. WxClient.api must be set before WeChat opens this activity.
 */
package com.cyvitra.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.cyvitra.app.model.WxResult;
import com.cyvitra.app.wx.WxClient;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WxClient.api;
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent that WeChat delivered.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("devlog","微信支付回调 返回错误码:"+resp.errCode+" 错误名称:"+resp.errStr);
		// Every pay response is posted with type WX_PAY_RESULT rather than a ConstantsAPI value,
		// so subscribers must match on it. errCode passes through unchanged.
		WxResult data = new WxResult(WxResult.WX_PAY_RESULT,resp.errCode,"");
		EventBus.getDefault().post(data);
		// The activity finishes after posting, so it closes whether the payment succeeded, failed
		// or was cancelled.
		finish();
	}
}
