package com.cyvitra.app.compts.http.net.req;

/**
 * Body of the coupon-URL call: the query values of a PDD goods link and the link itself.
 */
public class PddCouponUrlReq {
    private String goods_id;
    private String pid;
    private String customParameters;
    private String cpsSign;
    private String duoduo_type;
    private String url;

    public PddCouponUrlReq(String goods_id, String pid, String customParameters, String cpsSign,
                           String duoduo_type, String url) {
        this.goods_id = goods_id;
        this.pid = pid;
        this.customParameters = customParameters;
        this.cpsSign = cpsSign;
        this.duoduo_type = duoduo_type;
        this.url = url;
    }
}
