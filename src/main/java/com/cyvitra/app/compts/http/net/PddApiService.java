package com.cyvitra.app.compts.http.net;

import com.cyvitra.app.compts.http.net.req.PddCouponUrlReq;
import com.cyvitra.app.compts.http.net.resp.PddCouponUrlResp;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/*
* 拼多多官方接口
*
* */
public interface PddApiService {

    //获取多多卡券优惠券地址
    @POST("/api/jinbao/utils/coupon/url/change")
    Observable<Response<PddCouponUrlResp>> getCouponUrl(@Body PddCouponUrlReq body);

}
