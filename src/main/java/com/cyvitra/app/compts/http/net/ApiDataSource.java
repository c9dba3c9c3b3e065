/*
 * Lazily created entry point for the app's HTTP calls. The first getInstance call initializes the
 * shared NetClient with the signing interceptor and custom DNS, then builds a service proxy for
 * each of two base URLs and stores both in static fields. Each call method takes a proxy's
 * Observable of a wrapped Response and composes the response handler and then the scheduler helper
 * onto it, so callers get the bare body type.
 */
package com.cyvitra.app.compts.http.net;

import com.cyvitra.app.compts.http.NetClient;
import com.cyvitra.app.compts.http.NetConfig;
import com.cyvitra.app.compts.http.OkHttpDns;
import com.cyvitra.app.compts.http.net.req.PddCouponUrlReq;
import com.cyvitra.app.compts.http.net.req.VipWxPayReq;
import com.cyvitra.app.compts.http.net.resp.HtmlInfoResp;
import com.cyvitra.app.compts.http.net.resp.PddCouponUrlResp;
import com.cyvitra.app.compts.http.net.resp.VipWxPayResp;
import com.cyvitra.app.compts.http.rx.RxResponseHandler;
import com.cyvitra.app.compts.http.rx.RxUtil;
import com.cyvitra.app.model.UserAuthToken;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

/**
 * description：API调用层
 */
public class ApiDataSource {

    public final static String PddApiURL = "https://api.pinduoduo.com/";

    public static final String BASE_URL = "https://wx.coupon-api.example";

    /**
     * Static, yet assigned only in the constructor, like pddApiService, so both are null until
     * getInstance has run.
     */
    private static NewApiService apiService;

    private static PddApiService pddApiService;

    private static ApiDataSource INSTANCE;

    private ApiDataSource() {
        NetConfig netConfig = new NetConfig.Builder()
                .setIsDebug(false)
                .setErrorInHeader(true)
                .setUseRxJava(true)
                .setDns(new OkHttpDns())
                .addInterceptor(new SignatureInterceptor())
                .build();
        NetClient.initialize(netConfig);
        // NewApiService paths resolve against BASE_URL; SignatureInterceptor cuts the signed path
        // at this constant's length.
        apiService = NetClient.getNetClient().createService(BASE_URL, NewApiService.class);
        pddApiService = NetClient.getNetClient().createService(PddApiURL, PddApiService.class);
    }

    /**
     * Only the first call constructs the instance and, with it, initializes NetClient; later calls
     * return the same object.
     */
    public static ApiDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApiDataSource();
        }
        return INSTANCE;
    }

    /**
     * PddApi2Service sends its direct requests through this client.
     */
    public OkHttpClient getOkHttpClient() {
        return NetClient.getNetClient().getOkHttpClient();
    }

    /**
     * Calls on the raw proxy return Response-wrapped Observables without the handler and scheduler
     * composition.
     */
    public NewApiService getApiService() {
        return apiService;
    }

    //字体映射文件
    public Observable<String> fontsMapper() {
        // The handler's transformer turns Observable<Response<String>> into Observable<String>;
        // each call method below repeats this handler-then-scheduler chain.
        return apiService.fontsMapper()
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }

    public Observable<UserAuthToken> wxToken(String code, String appid) {
        return apiService.wxToken(code, appid)
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }

    /**
     * 获取多多卡券优惠券地址
     */
    public Observable<PddCouponUrlResp> pddCouponUrl(PddCouponUrlReq req) {
        // The only call on pddApiService, so it targets PddApiURL instead of BASE_URL.
        return pddApiService.getCouponUrl(req)
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }


    public Observable<HtmlInfoResp> htmlInfo() {
        return apiService.htmlInfo()
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }


    public Observable<VipWxPayResp> vipBuyActive(VipWxPayReq body, String authorization) {
        return apiService.vipBuyActive(body, authorization)
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }

    public Observable<VipWxPayResp> vipBuyDirector(VipWxPayReq body, String authorization) {
        return apiService.vipBuyDirector(body, authorization)
                .compose(RxResponseHandler.handleResponseNormal())
                .compose(RxUtil.rxSchedulerHelper());
    }

}
