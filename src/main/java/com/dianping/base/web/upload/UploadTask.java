/*
 * Runs one batch of photo uploads for a web page's uploadImage bridge call, reading the upload
 * URL, compression factor and extra form fields from that call's arguments. It reports to the page
 * through jsCallback: one start message, one uploading message per photo carrying the server's
 * reply, then an end message. After that the task finishes as SUCCESS.
 */
package com.dianping.base.web.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.photo.ShopImageData;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.Log;
import com.dianping.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AbstractResTask {

	
	private ArrayList<ShopImageData> mPhotos;
	private JsHost mJsHost;

	public UploadTask(ArrayList<ShopImageData> photos, JsHost jsHost){
		mPhotos = photos;
		mJsHost = jsHost;
	}
	
	
	@Override
	public void execute() {
		// Missing photos, a missing host or a missing handler below all finish as SUCCESS, so the
		// queue moves on.
		if(mPhotos==null||mJsHost == null) {
			finish(ResTask.TaskStatus.SUCCESS);
			return;
		}
		JsHandler jsHandler = mJsHost.getJsHandler("uploadImage");
		// 原生页面上明明没有注册JSBridge，却仍然在队列里跑
		if (jsHandler == null) {
			finish(ResTask.TaskStatus.SUCCESS);
			return;
		}
		
		ArrayList<ShopImageData> photos = mPhotos;
		String uploadUrl=jsHandler.jsBean().argsJson.optString("uploadUrl");
		int compressFactor = 0;
		// An empty or non-numeric compressFactor leaves the factor at 0.
		try {
			compressFactor = Integer.parseInt(jsHandler.jsBean().argsJson
					.optString("compressFactor"));
		} catch (NumberFormatException e) {
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("callid", UUID.randomUUID().toString());
		// Keys from extra are put after callid, so an extra key named callid replaces the
		// generated one. Invalid JSON is only logged, and the params then keep just callid.
		String paramsStr = jsHandler.jsBean().argsJson.optString("extra");
		try {
			JSONObject json = new JSONObject(paramsStr);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = json.getString(key);
				params.put(key, value);
			}
		} catch (JSONException e1) {
			Log.e(e1.toString());
		}
		// 准备上传
		JSONObject resultJson = new JSONObject();
		try {
			resultJson.put("progress", "start");
			resultJson.put("status", "action");
			jsHandler.jsCallback(resultJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// hasCancelled is checked before each photo, so cancelling stops at the next photo while
		// the end message and SUCCESS are still sent.
		for (int i = 0; i < photos.size() && !hasCancelled; i++) {
			Log.d("uploadimage", String.format("upload image %s\uff0ctotal %s", i + 1,photos.size()));
			ShopImageData photo = photos.get(i);
				Bitmap uploadBitmap = ImageUtils.createUploadImage(photo.oriPath,photo.direction);
				ByteArrayInputStream inputStream=ImageUtils.compressBitmap(uploadBitmap,compressFactor);
				MApiResponse resp = UploadUtils.instance().doUploadPhoto(
						uploadUrl, params, inputStream);
				String resultParams = "";
				if (resp != null && resp.result() != null
						&& resp.result() instanceof DPObject) {
					DPObject resultDpo = (DPObject) resp.result();
					resultParams = resultDpo
							.getString("Message");
				}
				resultJson = new JSONObject();

				// The server's Message is parsed as JSON, and its picId and image are copied under
				// fileId, url and thumbUrl. If parsing fails or either key is absent, result is
				// left out, but the raw string still goes out as image.
				if (!TextUtils.isEmpty(resultParams)) {
					try {
						// 需要转成Json格式的字符串返回给前端
						JSONObject result = new JSONObject(resultParams);
						result.put("fileId", result.get("picId"));
					    result.put("url", result.get("image"));
						result.put("thumbUrl", result.get("image"));
						resultJson.put("result", result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					resultJson.put("totalNum", photos.size());
					resultJson.put("image", resultParams);
					resultJson.put("progress", "uploading");
					resultJson.put("status", "action");
					jsHandler.jsCallback(resultJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("WebViewUpload", "upload result="+ resultJson.toString());
		}
		resultJson = new JSONObject();
		try {
			resultJson.put("progress", "end");
			jsHandler.jsCallback(resultJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish(ResTask.TaskStatus.SUCCESS); 
	}

}
