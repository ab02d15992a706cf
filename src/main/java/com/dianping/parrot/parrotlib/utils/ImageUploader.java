/*
 * Uploads a local image as a multipart POST and reports the stored image's URL through an
 * UploadCallBack. The bitmap is loaded and bounded with BitmapUtils, with EXIF rotation applied,
 * and JPEG-compressed with a 10240 KB limit. The request body chains a file-part header, the JPEG
 * bytes, a second part carrying the URL-encoded parameters and the closing boundary. The request
 * goes through ParrotManager's MApi service, and the listener turns the response's Message field
 * into a success string or an error.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.FormBody2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Response2;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.UploadCallBack;
import com.dianping.util.ChainInputStream;
import com.meituan.android.paladin.PaladinResources;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class ImageUploader {
    static {
        PaladinResources.register("");
    }

    public static void uploadImage(String path, int wi, int he,  final UploadCallBack callback) {
        Log.e("UploadUtil", "start upload image");
        // compressToStream returns null for a null bitmap, so running it before the null check
        // below causes no failure.
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(path, BitmapUtils.readExifRotation(path));
        ByteArrayInputStream uploadios = BitmapUtils.compressToStream(bitmap, 10 * 1024);
        if (bitmap == null) {
            callback.onError();
            return;
        }
        int width;
        int height;
        // A width or height of 0 means use the bitmap's own size after scaling and rotation; any
        // other value is sent as given.
        if (wi == 0) {
            width = bitmap.getWidth();
        } else {
            width = wi;
        }
        if (he == 0) {
            height = bitmap.getHeight();
        } else {
            height = he;
        }
        String end = "\r\n";
        String twoHyphens = "--";
        // The boundary is a fixed prefix plus a random long seeded from the current time.
        final String boundary = "----------ANDRIOD_" + Long.toString(new Random(System.currentTimeMillis()).nextLong());

        ArrayList headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("connection", "keep-alive"));
        headerList.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headerList.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        // Header of the file part named UploadFile2; the JPEG stream follows it directly in the
        // chain.
        String toShow = twoHyphens + boundary + end + "Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"image_upload.jpg\"" + end + "Content-Type: image/jpeg" + end + end;
        StringInputStream textpart = new StringInputStream(toShow);

        // Leading CRLF closes the JPEG part; the be_data part's content is the URL-encoded form
        // built below.
        toShow = end + twoHyphens + boundary + end + "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"" + end
                + "Content-Type: application/octet-stream" + end + "Content-Transfer-Encoding: binary" + end + end;
        StringInputStream textpartbe = new StringInputStream(toShow);

        // Closing boundary with trailing hyphens ends the multipart body.
        toShow = end + twoHyphens + boundary + twoHyphens + end;
        StringInputStream textpartFinal = new StringInputStream(toShow);

        ArrayList urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("referId", "0"));
        urlParams.add(new BasicNameValuePair("title", "UserChatPicture"));
        urlParams.add(new BasicNameValuePair("isBindShop", "3"));
        urlParams.add(new BasicNameValuePair("isVerify", "2"));
        urlParams.add(new BasicNameValuePair("height", new StringBuilder().append(height).toString()));
        urlParams.add(new BasicNameValuePair("width", new StringBuilder().append(width).toString()));
        urlParams.add(new BasicNameValuePair("visitmode", ""));

        FormBody2 _se = new FormBody2(urlParams);
        // The streams are read in this order, so reordering them breaks the multipart structure
        // the boundary strings describe.
        ChainInputStream in = new ChainInputStream(textpart, uploadios, textpartbe, _se, textpartFinal);
        SecureMApiRequest request = new SecureMApiRequest("https://apie.shop.example/merchant/common/newuploadcommonpic.mp",
                "POST", in, CacheType.DISABLED, false, headerList);
        // 记录开始时的秒数，用于失败时打印耗时
        final int ddd = new Date().getSeconds();
        Log.e("UploadUtil", "exec upload image");
        // Final copies so the anonymous listener can use the chosen dimensions.
        final int finalWidth = width;
        final int finalHeight = height;
        ParrotManager.getInstance().getMApiService().exec(request, new RequestListener() {
            @Override
            public void onRequestFailed(Request2 request, Response2 response) {
                // The casts require the service to deliver MApi request and response types.
                onUploadFailure((MApiRequestSpec) request, (MApiResponse) response);
            }

            @Override
            public void onRequestFinish(Request2 request, Response2 response) {
                onUploadSuccess((MApiRequestSpec) request, (MApiResponse) response);
            }

            @Override
            public void onRequestProgress(Request2 request, int count, int total) {
                onUploadProgress((MApiRequestSpec) request, count, total);
            }

            @Override
            public void onRequestStart(Request2 request) {
                onUploadStart((MApiRequestSpec) request);
            }

            public void onUploadSuccess(MApiRequestSpec request, MApiResponse response) {
                // A missing result object is reported as an error.
                DPObject dpObject = (DPObject) response.result();
                if (dpObject != null) {
                    String msg = dpObject.getString("Message");
                    try {
                        JSONObject imageJson = new JSONObject(msg);
                        String url = "";
                        if (imageJson.has("url")) {
                            url = imageJson.optString("url");
                        }
                        // The URL is directly followed by width and height digits with no
                        // separator: URL U, width 960 and height 720 give U followed by "960720";
                        // a response without "url" yields just "960720".
                        callback.onSuccess(url + "" + finalWidth + "" + finalHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A Message that is not valid JSON is reported as an error.
                        callback.onError();
                    }
                } else {
                    callback.onError();
                }
            }
            public void onUploadFailure(MApiRequestSpec request, MApiResponse response) {
                callback.onError();
                int dddd = new Date().getSeconds();
                // getSeconds is the second within the minute (0 to 59), so a wrap is corrected by
                // adding 60: a start at 55 and a failure at 3 log 8; durations of a minute or more
                // are logged modulo 60.
                if (dddd < ddd) {
                    long time = 60 - ddd + dddd;
                    Log.e("UploadUtil", time + "");
                } else {
                    long time = dddd - ddd;
                    Log.e("UploadUtil", time + "");
                }
            }

            public void onUploadProgress(MApiRequestSpec request, int count, int total) {
                Log.e("UploadUtil", "count = " + count + " --- total" + total);
            }

            public void onUploadStart(MApiRequestSpec request) {
            }
        });
    }
}
