/*
 * Uploads one local image per call as a multipart/form-data POST through MApi and reports the
 * result to the page. The body chains an image part, a form-encoded parameter part and a closing
 * boundary. In async mode each success is sent straight back as a progress callback. Otherwise a
 * key record is appended to the caller's picKeyList. Every failure sends
 * {"status":"fail","errMsg":…} through returnErrorCallBack. uploadUrl is set at the start of each
 * uploadPhoto call and read later by the error and completion logs.
 */
package com.dianping.base.web.upload;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.networklog.Logan;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.utils.ImageUtils;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadStoreByMapi implements WebViewUploadPhotoStore.PhotoUploadCallback {
    /**
     * Default endpoint, used when the bridge arguments carry no "uploadUrl".
     */
    public static String UPLOAD_URL = "https://api.merchant.example/merchant/common/newuploadcommonpic.mp";

    static {
        b.a("b74009c1d7b1744c2ba3fe31cc17f655");
    }

    String uploadUrl;
    /**
     * Fetched at construction and fetched again before the request if it is still null.
     */
    private MApiService mapiService = (MApiService) NovaApplication.instance().getService("mapi");

    /**
     * Line separator required between multipart headers and parts.
     */
    final String CRLF = "\r\n";

    /**
     * Sends the failure JSON to the page, then logs it together with the URL of the current
     * upload.
     */
    private void returnErrorCallBack(JsHandler jsHandler, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status","fail");
            jsonObject.put("errMsg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsHandler.jsCallback(jsonObject);
        Logan.w(uploadUrl + "," + jsonObject.toString(), 3);
    }

    @Override
    public void uploadPhoto(String imgUri, JsHandler jsHandler,
                              Boolean isAsync, JSONArray picKeyList,
                              int totalNum) {
        // optString returns "" for a missing key, which triggers the fallback to UPLOAD_URL.
        uploadUrl = jsHandler.jsBean().argsJson.optString("uploadUrl");
        if (TextUtils.isEmpty(uploadUrl)) {
            uploadUrl = UPLOAD_URL;
        }
        // A missing or non-numeric "compressFactor" makes parseInt throw, so scale stays 0; "80"
        // gives 80.
        int scale = 0;
        try {
            scale = Integer.parseInt(jsHandler.jsBean().argsJson.optString(
                    "compressFactor"));
        } catch (NumberFormatException ex) {
        }
        // Filled only with the image bounds and reused below for the width and height in the sync
        // result.
        BitmapFactory.Options options = new BitmapFactory.Options();
        HashMap<String, String> postdata = new HashMap<String, String>();
        // A new random call id is sent with every upload.
        postdata.put("callid", UUID.randomUUID().toString());
        try {
            // Without "extra", fixed default fields plus the image size are posted. With "extra",
            // each of its keys is copied as a string value instead.
            String extra = jsHandler.jsBean().argsJson.optString("extra");
            if (com.dianping.util.TextUtils.isEmpty(extra)) {
                // default setting
                postdata.put("referid", "" + MerBaseApplication.instance().accountService().shopId());
                postdata.put("isbindshop", "2");
                postdata.put("isverify", "2");
                postdata.put("visitmode", "x");
                postdata.put("title", "pic");
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the dimensions. If the file cannot be decoded,
                // outWidth and outHeight are -1.
                BitmapFactory.decodeFile(imgUri, options);
                postdata.put("width", "" + options.outWidth);
                postdata.put("height", "" + options.outHeight);
            } else {
                options.inJustDecodeBounds = true;
                // Bounds are decoded before parsing "extra", so the size is known even if that
                // JSON is malformed and only callid is posted.
                BitmapFactory.decodeFile(imgUri, options);
                JSONObject extraJson = new JSONObject(extra);
                Iterator<String> extraKeys = extraJson.keys();
                while (extraKeys.hasNext()) {
                    String key = extraKeys.next();
                    postdata.put(key, extraJson.getString(key));
                }
            }
        } catch (JSONException e1) {
            Log.e(e1.toString());
        }

        // A null stream means the image could not be prepared. The page gets an error and no
        // request is sent.
        ByteArrayInputStream inputStream = ImageUtils.compressBitmap(ImageUtils.createUploadImage(imgUri, 0), scale);
        if (inputStream == null) {
            returnErrorCallBack(jsHandler, "imgUri or parameter empty");
            return;
        }
        String boundaryPrefix = "----------";
        // A random long, which may be negative, seeded by the current time, for example
        // "----------ANDRIOD_-4821…". It must not occur inside the body.
        String boundary =  boundaryPrefix + "ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type",
                "multipart/form-data; boundary=" + boundary));
        //图片起始位置
        StringInputStream startImage = new StringInputStream("--" + boundary +CRLF
                + "Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"app_upload.jpg\"" + CRLF
                + "Content-Type: image/jpeg" + CRLF
                + CRLF);

        //参数起始位置
        StringInputStream startData = new StringInputStream(
                CRLF + "--" + boundary +CRLF
                        + "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF
                        + "Content-Transfer-Encoding: binary" + CRLF
                        + CRLF);
        // Entries with empty values are left out, so an "extra" key mapped to "" is not sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : postdata.entrySet()) {
            if(!TextUtils.isEmpty(entry.getValue())) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        // The parameters become the form-encoded content of the "be_data" part.
        MApiFormInputStream paramStream = new MApiFormInputStream(params);

        //终止符
        StringInputStream end = new StringInputStream(CRLF + "--" + boundary + "--" + CRLF);
        // Order is required by multipart: image header, image bytes, CRLF plus the data-part
        // header, parameters, then the closing "--boundary--".
        ChainInputStream chainInputStream = new ChainInputStream(startImage,
                inputStream,
                startData,
                paramStream,
                end);
        BasicMApiRequest basicMApi =
                new BasicMApiRequest(uploadUrl, "POST", chainInputStream, CacheType.DISABLED, false, headers);
        if(mapiService == null){
            mapiService = (MApiService) NovaApplication.instance().getService("mapi");
        }
        // The response is used as soon as execSync returns; a null response is reported as "upload
        // failed".
        MApiResponse response = mapiService.execSync(basicMApi);
        if(response!=null) {
            // Success requires a DPObject result with a non-empty "Message" string.
            if(response.result()!=null && response.result() instanceof DPObject){
                String privateMessage = ((DPObject)response.result()).getString("Message");
                if(!com.dianping.util.TextUtils.isEmpty(privateMessage)){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (isAsync) {
                            // Message is parsed as JSON, and picId and image are aliased, e.g.
                            // {"picId":7,"image":"u"} gains fileId 7 and url and thumbUrl "u". A
                            // missing key throws and sends "upload result parse error".
                            JSONObject resultJsonObject = new JSONObject(privateMessage);
                            resultJsonObject.put("fileId", resultJsonObject.get("picId"));
                            resultJsonObject.put("url", resultJsonObject.get("image"));
                            resultJsonObject.put("thumbUrl", resultJsonObject.get("image"));
                            jsonObject.put("result", resultJsonObject);
                            jsonObject.put("totalNum", totalNum);
                            jsonObject.put("image", privateMessage);
                            // Each image in async mode produces its own "action" callback carrying
                            // totalNum, so the page can track progress.
                            jsonObject.put("progress", "uploading");
                            jsonObject.put("status", "action");
                            jsHandler.jsCallback(jsonObject);
                        } else {
                            // Sync mode sends nothing here; the caller reads the appended
                            // {height,width,localId,picKey} record, where picKey is the raw
                            // Message.
                            JSONObject keyContainer = new JSONObject();
                            keyContainer.put("height", options.outHeight);
                            keyContainer.put("width", options.outWidth);
                            keyContainer.put("localId", imgUri);
                            keyContainer.put("picKey", privateMessage);
                            picKeyList.put(keyContainer);
                        }
                        // Closed only after the result was handled; an IOException is printed and
                        // nothing is reported to the page.
                        chainInputStream.close();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        returnErrorCallBack(jsHandler, "upload result parse error");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    returnErrorCallBack(jsHandler, "upload failed");
                }
            } else {
                returnErrorCallBack(jsHandler, "upload failed");
            }
        } else {
            returnErrorCallBack(jsHandler, "upload failed");
        }
    }

    /**
     * Only logs the final JSON with the URL of the latest uploadPhoto call; the page callback is
     * not invoked here.
     */
    @Override
    public void onComplete(JsHandler jsHandler, JSONObject jsonObject) {
        Logan.w(uploadUrl + "," + jsonObject.toString(), 3);
    }
}
