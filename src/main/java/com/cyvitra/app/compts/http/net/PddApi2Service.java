/*
 * Blocking helpers that GET raw bytes through the OkHttpClient held by ApiDataSource, bypassing
 * the Retrofit services and their response handler. Each builds a URL from the goods ID, runs the
 * call synchronously on the calling thread and returns the whole body; a missing body or any
 * exception gives null. Because execute blocks, calls must stay off the Android main thread.
 */
package com.cyvitra.app.compts.http.net;

import okhttp3.Request;
import okhttp3.Response;

/*
 * 拼多多另一个接口
 *
 * */
public class PddApi2Service {
    /*
     商品评价列表
    * */
    public static byte[] GoodsReviewList(String goodsID, int page ,int size) {
        try {
            // Parts are joined as given; for example, ("123", 2, 20) gives a path ending
            // reviews/123/list?page=2&size=20.
            String url = "https://apiv2.pinduoduo.net/reviews/" + goodsID + "/list?page="+page+"&size="+size;

            Request req = new Request.Builder().url(url).get().build();
            // getInstance also initializes NetClient if nothing has done so yet.
            okhttp3.Call call = ApiDataSource.getInstance().getOkHttpClient().newCall(req);
            Response response = call.execute();
            if (response.body() != null) {

                // bytes() buffers the entire body in memory and closes it.
                return response.body().bytes();

            }else{
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    public static byte[] GoodsReviewInfo(String goodsID) {
        try {
            String url = "https://apiv2.pinduoduo.net/reviews/" + goodsID + "/info";

            Request req = new Request.Builder().url(url).get().build();
            okhttp3.Call call = ApiDataSource.getInstance().getOkHttpClient().newCall(req);
            Response response = call.execute();
            if (response.body() != null) {

                return response.body().bytes();

            }else{
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static byte[] GoodsDetail(String goodsID) {
        try {
            // This one builds on PddApiURL, whose trailing slash separates the host from v5.
            String url = ApiDataSource.PddApiURL+"v5/goods/"+goodsID;

            Request req = new Request.Builder().url(url).get().build();
            okhttp3.Call call = ApiDataSource.getInstance().getOkHttpClient().newCall(req);
            Response response = call.execute();
            if (response.body() != null) {

                return response.body().bytes();

            }else{
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
