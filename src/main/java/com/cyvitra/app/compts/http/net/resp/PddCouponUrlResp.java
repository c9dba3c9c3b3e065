/*
 * Parsed reply that holds the link under result.url; getResult returns null when the JSON has no
 * result object.
 */
package com.cyvitra.app.compts.http.net.resp;

public class PddCouponUrlResp {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
