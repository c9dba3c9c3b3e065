/*
 * Builds WeChat share requests for a web page, plain text or a downloaded image, and sends them
 * through the shared WxClient.api, choosing the timeline scene or a chat session from isTimeline.
 * Images are fetched synchronously with the OkHttp client from ApiDataSource, so the methods that
 * download must run off Android's main thread. Thumbnails come from getThumbData(Bitmap), which
 * scales the image and recycles the bitmap it was given.
 */
package com.cyvitra.app.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.cyvitra.app.compts.http.net.ApiDataSource;
import com.cyvitra.app.compts.utils.ImageToByteUtils;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class ShareHandler {

	public void shareWebPage(boolean isTimeline, String title,
			String description, String webPageUrl, String imageUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webPageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
        // If the download fails, thumbData is null and the page is still shared, just without a
        // thumbnail.
        msg.thumbData = getThumbData(imageUrl);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		WxClient.api.sendReq(req);
	}

	/**
	 * A download error, a missing body or an image that cannot be decoded all return null instead
	 * of throwing.
	 */
	private byte[] getThumbData(String imageUrl){
		Bitmap thumbBmp = null;
		try {
			Request request = new Request.Builder().url(imageUrl).get().build();
			Response response = ApiDataSource.getInstance().getOkHttpClient().newCall(request).execute();
			if(response.body() != null){
				InputStream is = response.body().byteStream();
				thumbBmp = BitmapFactory.decodeStream(is);
				is.close();
			}
			// The response is closed before scaling, so the connection is released even when
			// decoding gave no bitmap.
			response.close();
			if(thumbBmp != null){
				return getThumbData(thumbBmp);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public void shareText(boolean isTimeline, String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The text also fills description, so the same string appears as the message summary.
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		WxClient.api.sendReq(req);
	}

	/**
	 * Any failure is only printed: nothing is sent and the caller is not told.
	 */
	public void shareImage(boolean isTimeline, String imgUrl){
		try {
			Bitmap bitmap = null;
			Request request = new Request.Builder().url(imgUrl).get().build();
			Response response = ApiDataSource.getInstance().getOkHttpClient().newCall(request).execute();
			if(response.body() != null) {
				InputStream is = response.body().byteStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			response.close();
			if (bitmap != null) {
				// The image object is built before getThumbData, which recycles bitmap. Swapping
				// the order would hand it a recycled bitmap.
				WXImageObject imageObject = new WXImageObject(bitmap);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imageObject;
				msg.thumbData = getThumbData(bitmap);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				WxClient.api.sendReq(req);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Scales to THUMB_SIZE by THUMB_SIZE, which is 120 by 120, whatever the aspect ratio, so a
	 * 240x120 image is squeezed horizontally; bmp is recycled and must not be used afterwards.
	 */
	private byte[] getThumbData(Bitmap bmp) {
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
				WxClient.THUMB_SIZE, WxClient.THUMB_SIZE, true);
		bmp.recycle();
		return ImageToByteUtils.bmpToByteArray(thumbBmp, true);
	}
}
