/*
 * Retrofit interface for the main backend. Every method returns an Observable of
 * retrofit2.Response rather than the bare body, so the status and headers reach the response
 * handler. wxToken posts no body: its code and client_id travel as URL query parameters.
 */
package com.cyvitra.app.compts.http.net;

import com.cyvitra.app.compts.http.net.req.VipWxPayReq;
import com.cyvitra.app.compts.http.net.resp.HtmlInfoResp;
import com.cyvitra.app.compts.http.net.resp.VipWxPayResp;
import com.cyvitra.app.model.UserAuthToken;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NewApiService {

    //微信登录
    @POST("/api/token/app")
    Observable<Response<UserAuthToken>> wxToken(@Query("code") String code, @Query("client_id") String client_id);

    /**
     * A leading slash makes Retrofit resolve each path from the host root, dropping any path part
     * of the base URL.
     */
    @GET("/v2/fonts/replacements")
    Observable<Response<String>> fontsMapper();

    //获取全局数据
    @POST("/api/html/info")
    Observable<Response<HtmlInfoResp>> htmlInfo();

    @POST("/api/vip/app/buy_active")
    Observable<Response<VipWxPayResp>> vipBuyActive(@Body VipWxPayReq body, @Header("Authorization") String authorization);

    @POST("/api/vip/app/buy_director")
    Observable<Response<VipWxPayResp>> vipBuyDirector(@Body VipWxPayReq body, @Header("Authorization") String authorization);

}
