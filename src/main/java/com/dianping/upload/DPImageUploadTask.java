/*
 * Uploads one shop photo as a resource task. execute builds a rotated, compressed image and posts
 * it with shop and album fields through UploadUtils. It then reads the reply: a DPObject result
 * with a nonzero PicId counts as success, and anything else, including a null response or a result
 * of another type, counts as failure. On success, a JS handler attached through setJsHandler
 * before execution gets the picture's title, URL, id and album fields as JSON. execute ends by
 * passing the status to finish.
 */
package com.dianping.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dputils.DSLog;
import com.dianping.dputils.ImageUtils;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.photo.ShopImageData;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class DPImageUploadTask extends AbstractResTask {

	private ShopImageData shopImageData;
	private int compressFactor;
	private String uploadUrl;
	private EfteJsHandler jsHandler;
	
	public DPImageUploadTask(int compressFactor,ShopImageData shopImageData,String uploadUrl) {
		super();
		this.compressFactor = compressFactor;
		this.shopImageData = shopImageData;
		this.uploadUrl = uploadUrl;
	}

	@Override
	public void execute() {
		// RUNNING is set before the slow image work, so the status reflects the upload while it is
		// in progress.
		status = ResTask.TaskStatus.RUNNING;
		// direction is applied here so that the uploaded image, like the thumbnail, is upright.
		Bitmap rotateBitmap = ImageUtils.createUploadImage(shopImageData.oriPath, shopImageData.direction);
		ByteArrayInputStream  bis = ImageUtils.compressBitmap(rotateBitmap, compressFactor);
		HashMap<String , String> postParam = new HashMap<String, String>();
		// A null or empty photo name is posted under the fixed default title instead.
		postParam.put("title",TextUtils.isEmpty(shopImageData.photoName)?"未命名":shopImageData.photoName);
		postParam.put("shopid", String.valueOf(shopImageData.shopId));
		postParam.put("albumtype", String.valueOf(shopImageData.albumType));
		postParam.put("albumid", String.valueOf(shopImageData.albumId));
		postParam.put("shopAccountId", String.valueOf(MerApplication.instance().accountService().shopAccountId()));
		MApiResponse response = UploadUtils.instance().doUploadPhoto(uploadUrl, postParam, bis);
		
		// These defaults stand when the reply is missing or of another type, and a picId of 0
		// makes the task fail.
		int picId = 0;
		String title = "";
		String srcUrl = "";
		if(response!=null&&response.result()!=null&&response.result() instanceof DPObject){
			title = ((DPObject)response.result()).getString("Title");
			srcUrl = ((DPObject)response.result()).getString("Url");
			picId = ((DPObject)response.result()).getInt("PicId");
		}
		// For example, a reply with PicId 0 ends as FAIL even if Title and Url are present.
		if(picId==0)
			status = ResTask.TaskStatus.FAIL;
		else{
			status = ResTask.TaskStatus.SUCCESS;
			if(getJsHandler()!=null)
				try {
					JSONObject json = new JSONObject();
					json.put("title", title);
					json.put("srcUrl", srcUrl);
					json.put("picId", picId);
					json.put("albumType", shopImageData.albumType);
					json.put("albumId", shopImageData.albumId);
					getJsHandler().jsCallback(json);
				} catch (Exception e) {
					DSLog.e(e.getMessage());
				}
		}
		finish(status);
	}

	public ShopImageData getShopImageData() {
		return shopImageData;
	}
	public EfteJsHandler getJsHandler() {
		return jsHandler;
	}

	public void setJsHandler(EfteJsHandler jsHandler) {
		this.jsHandler = jsHandler;
	}

}
