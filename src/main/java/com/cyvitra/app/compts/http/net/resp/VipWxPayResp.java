/*
 * Gson fills both fields from the reply. A reply of just {"is_success":true}, as ApiClientTest
 * uses, leaves app_pay_config null, so check isIs_success before reading the pay config.
 */
package com.cyvitra.app.compts.http.net.resp;

/**
 * A VIP purchase: is_success when it is already paid, else the WeChat pay order to hand on.
 */
public class VipWxPayResp {
    private boolean is_success;
    private PayConf app_pay_config;

    public boolean isIs_success() {
        return is_success;
    }

    public PayConf getApp_pay_config() {
        return app_pay_config;
    }

    /**
     * All six values, timestamp included, are held as strings exactly as the JSON gives them; a
     * missing key leaves its getter returning null.
     */
    public static class PayConf {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
