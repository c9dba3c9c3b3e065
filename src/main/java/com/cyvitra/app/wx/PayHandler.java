/*
 * Starts VIP purchases from a web page: it asks the backend for a WeChat payment order, then
 * either tells the page right away that the purchase succeeded or opens the WeChat app with the
 * signing parameters the server returned. buyActive and buyDirector differ only in which
 * ApiDataSource call they make. Both report back to JavaScript through
 * NativeToJsApi.onPayCallback. WxClient.api must be set before sendReq is reached, and the result
 * of a launched payment arrives later through WXPayEntryActivity rather than through these
 * callbacks.
 */
package com.cyvitra.app.wx;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.cyvitra.app.compts.http.ApiException;
import com.cyvitra.app.compts.http.net.ApiDataSource;
import com.cyvitra.app.compts.http.net.req.VipWxPayReq;
import com.cyvitra.app.compts.http.net.resp.VipWxPayResp;
import com.cyvitra.app.compts.http.rx.ResponseSubscriber;
import com.cyvitra.app.compts.log.LogUtils;
import com.cyvitra.app.jsornativeapi.NativeToJsApi;

import wendu.dsbridge.DWebView;

public class PayHandler {

    private static final String TAG = "PayHandler";

    /**
     * Every asynchronous callback reports to this web view, so it has to outlive the request.
     */
    private DWebView mWebView;

    public PayHandler(DWebView webView) {
        super();
        this.mWebView = webView;
    }
        
    /**
     * isBalance goes into the request body and authorization is passed along with the call; the
     * outcome is delivered to the page, not returned.
     */
    public void buyActive(boolean isBalance, String authorization) {
        ApiDataSource.getInstance().vipBuyActive(new VipWxPayReq(isBalance), authorization)
                .subscribe(new ResponseSubscriber<VipWxPayResp>() {
                    @Override
                    public void onSuccess(VipWxPayResp response) {
                        // When is_success is true, no WeChat step is needed, and the page gets
                        // ERR_OK with an empty message.
                        if (response.isIs_success()) {
                            new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_OK, "");
                        } else {
                            // When is_success is false, app_pay_config is expected to be present;
                            // if it is null, the getters below throw inside onSuccess.
                            VipWxPayResp.PayConf payConf = response.getApp_pay_config();
                            PayReq req = new PayReq();
                            req.appId = payConf.getAppid();
                            req.partnerId = payConf.getPartnerid();
                            req.prepayId = payConf.getPrepayid();
                            // packageValue and signType are fixed here rather than read from
                            // payConf, so the server's signature has to match these values.
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = payConf.getNoncestr();
                            req.timeStamp = payConf.getTimestamp();
                            req.sign = payConf.getSign();
                            req.signType = "md5";
                            // sendReq only hands the order to the WeChat app; the payment outcome
                            // comes back later in WXPayEntryActivity.
                            WxClient.api.sendReq(req);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Both onFailure and onError map to ERR_COMM, so the page cannot tell a
                        // server rejection from a transport error.
                        new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_COMM, "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only this onError logs the throwable; the one in buyDirector reports
                        // without logging.
                        LogUtils.e(TAG, e);
                        new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_COMM, "");
                    }
                });
    }
        
	/**
	 * Same flow as buyActive but through vipBuyDirector, so any change to the PayReq mapping has
	 * to be made in both methods.
	 */
	public void buyDirector(boolean isBalance, String authorization) {
        ApiDataSource.getInstance().vipBuyDirector(new VipWxPayReq(isBalance), authorization)
                .subscribe(new ResponseSubscriber<VipWxPayResp>() {
                    @Override
                    public void onSuccess(VipWxPayResp response) {
                    if (response.isIs_success()) {
                            new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_OK, "");
                        } else {
                            VipWxPayResp.PayConf payConf = response.getApp_pay_config();
                            PayReq req = new PayReq();
                            req.appId = payConf.getAppid();
                            req.partnerId = payConf.getPartnerid();
                            req.prepayId = payConf.getPrepayid();
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = payConf.getNoncestr();
                            req.timeStamp = payConf.getTimestamp();
                            req.sign = payConf.getSign();
                            req.signType = "md5";
                            WxClient.api.sendReq(req);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_COMM, "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        new NativeToJsApi(mWebView).onPayCallback(BaseResp.ErrCode.ERR_COMM, "");
                    }
                });
    }

}
