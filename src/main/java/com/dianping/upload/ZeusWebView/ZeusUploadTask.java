/*
 * Uploads a batch of photos on behalf of a web page's "uploadImage" JS handler and reports
 * progress to the page through that handler's callback. execute reads the upload URL, the
 * compression factor and extra form fields from the handler's arguments, and sends a "start"
 * callback. For each photo it builds the upload bitmap, compresses it, posts it and sends an
 * "uploading" callback with the server's message. It then sends "end". Each return path, including
 * missing inputs, calls finish with SUCCESS.
 */
package com.dianping.upload.ZeusWebView;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.photo.ShopImageData;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.upload.UploadUtils;
import com.dianping.util.Log;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.ImageUtils;
import com.dianping.zeus.js.JsHost;
import com.dianping.zeus.js.jshandler.JsHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeusUploadTask extends AbstractResTask {

  private ArrayList<ShopImageData> mPhotos;
  private JsHost mJsHost;

  public ZeusUploadTask(ArrayList<ShopImageData> photos, JsHost jsHost) {
    mPhotos = photos;
    mJsHost = jsHost;
  }

  @Override
  public void execute() {
    // Missing photos or a missing host are treated as nothing to do and end as success, not
    // failure.
    if (mPhotos == null || mJsHost == null) {
      finish(ResTask.TaskStatus.SUCCESS);
      return;
    }

    JsHandler jsHandler = mJsHost.getJsHandler("uploadImage");
    if (jsHandler == null) {
      finish(ResTask.TaskStatus.SUCCESS);
      return;
    }

    ArrayList<ShopImageData> photos = mPhotos;

    String uploadUrl = jsHandler.jsBean().argsJson.optString("uploadUrl");
    if (Environment.isDebug()) {
      // In debug builds the upload domain may be redirected to the currently selected one
      String urlWithoutQuery = DPDomainUtils.getUrlWithoutQuery(uploadUrl);
      // The debug lookup key is "native" followed by the URL without its query. Only the first
      // occurrence is swapped, and replaceFirst reads the old domain as a regular expression.
      String key = "native" + urlWithoutQuery;
      BizModule bizModule = DebugDataSource.getBizModuleByDomainKey(key);
      if (bizModule != null) {
        String currentDomain = bizModule.getCurrentDomain();
        if (!urlWithoutQuery.equals(currentDomain)) {
          uploadUrl = uploadUrl.replaceFirst(urlWithoutQuery, currentDomain);
        }
      }
    }

    if (TextUtils.isEmpty(uploadUrl)) {
      finish(ResTask.TaskStatus.SUCCESS);
      return;
    }
    // compressFactor stays 0 when the argument is absent or not an integer, because the swallowed
    // NumberFormatException leaves it unchanged; "80" gives 80, while "0.8" or "" gives 0.
    int compressFactor = 0;
    try {
      compressFactor = Integer.parseInt(jsHandler.jsBean().argsJson.optString("compressFactor"));
    } catch (NumberFormatException e) {
    }

    HashMap<String, String> params = new HashMap<String, String>();
    // Each task gets a fresh random callid. Keys from extra are put afterwards, so an extra
    // "callid" replaces it.
    params.put("callid", UUID.randomUUID().toString());

    String paramsStr = jsHandler.jsBean().argsJson.optString("extra");
    try {
      // A missing extra is read as "", which the JSONObject constructor rejects, so only callid is
      // sent. A JSONException partway through the loop keeps the keys already copied.
      JSONObject json = new JSONObject(paramsStr);
      for (Iterator<String> iter = json.keys(); iter.hasNext();) {
        String key = iter.next();
        params.put(key, json.getString(key));
      }
    } catch (JSONException e) {
      Log.e(e.toString());
    }

    JSONObject resultJson = new JSONObject();
    try {
      resultJson.put("progress", "start");
      resultJson.put("status", "action");
      jsHandler.jsCallback(resultJson);
    } catch (JSONException e1) {
      e1.printStackTrace();
    }

    // Cancellation is checked only between photos, so an upload in progress runs to completion,
    // and the "end" callback is still sent afterwards.
    for (int i = 0; i < photos.size() && !hasCancelled; i++) {
      Log.d("uploadimage", String.format("upload image %s，total %s", i + 1, photos.size()));
      ShopImageData photo = photos.get(i);

      Bitmap upload = ImageUtils.createUploadImage(photo.oriPath, photo.direction);
      ByteArrayInputStream inputStream = ImageUtils.compressBitmap(upload, compressFactor);
      MApiResponse response = UploadUtils.instance().doUploadPhoto(uploadUrl, params, inputStream);
      String resultParams = "";
      // The server's reply text comes from the Message field of a DPObject result; any other or
      // missing result leaves it empty.
      if (response != null && response.result() != null && response.result() instanceof DPObject) {
        resultParams = ((DPObject) response.result()).getString("Message");
      }
      JSONObject resultJson1 = new JSONObject();
      try {
        // When Message is a JSON object, its picId is copied to fileId and its image to both url
        // and thumbUrl; {"picId":5,"image":"u"} gains fileId 5, url "u", thumbUrl "u". If Message
        // is not valid JSON, the exception skips this photo's callback entirely.
        if (!TextUtils.isEmpty(resultParams)) {
          JSONObject result = new JSONObject(resultParams);
          result.put("fileId", result.opt("picId"));
          result.put("url", result.opt("image"));
          result.put("thumbUrl", result.opt("image"));
          resultJson1.put("result", result);
        }
        resultJson1.put("totalNum", photos.size());
        resultJson1.put("image", resultParams);
        resultJson1.put("progress", "uploading");
        resultJson1.put("status", "action");
        jsHandler.jsCallback(resultJson1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      Log.d("WebViewUpload", "upload result=" + resultJson1.toString());
    }
    JSONObject resultJson1 = new JSONObject();
    try {
      resultJson1.put("progress", "end");
      jsHandler.jsCallback(resultJson1);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Success is reported even when individual uploads returned nothing or the loop stopped on
    // cancellation.
    finish(ResTask.TaskStatus.SUCCESS);
  }
}
