/*
 * Uploads a local photo as a multipart POST and reports the outcome to an UploadMediaListener. It
 * prepares the image with ImageUtils, reading the EXIF angle, downscaling and JPEG-compressing
 * toward 10 MB. It then builds the body as a chain of streams and runs the request through
 * ParrotLib's service. Image decoding and compression happen on the calling thread before the
 * request is queued. A success reports the url followed by ";width*height". A missing bitmap, a
 * missing result or an unreadable Message calls onFailure.
 */
package com.dianping.parrot.parrotlib.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.UploadMediaListener;
import com.dianping.util.ChainInputStream;
import com.meituan.android.paladin.b;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class UploadUtil {
    static {
        b.a("76e33d6cad6d8d779383ee8e52eb0d4e");
    }

    /**
     * A zero mWidth or mHeight is replaced by the bitmap's own size; the values are only reported
     * in the form and the success string, not used for scaling.
     */
    public static void uploadPhotoRequest(final String picturePath, final int mWidth, final int mHeight, final UploadMediaListener uploadPhotoListener) {

        Log.e("UploadUtil", "start upload image");
        int exifOrientation = ImageUtils.getExifOrientation(picturePath);
        Bitmap bmp = ImageUtils.createUploadImage(picturePath, exifOrientation);
        // The limit is in KB, so 10 * 1024 is 10 MB. compressBitmap returns null for a null
        // bitmap, so running it before the null check below does not throw.
        ByteArrayInputStream bis = ImageUtils.compressBitmap(bmp, 10 * 1024);

        if (bmp == null) {
            uploadPhotoListener.onFailure();
            return;
        }
        final int width = mWidth != 0 ? mWidth : bmp.getWidth();
        final int height = mHeight != 0 ? mHeight : bmp.getHeight();

        Random random = new Random(System.currentTimeMillis());
        // A random boundary per call, seeded by the current time; the same string must appear in
        // the Content-Type header and in every delimiter below.
        String boundary = "----------ANDRIOD_" + Long.toString(random.nextLong());
        ArrayList headParams = new ArrayList<>();
        headParams.add(new BasicNameValuePair("connection", "keep-alive"));
        headParams.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headParams.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        // Header of the first part; the JPEG bytes from bis follow it directly in the chain.
        String firstBody = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"UploadFile2\"; filename=\"dianping_upload.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n";
        StringInputStream stream1 = new StringInputStream(firstBody);

        // Ends the image part with CRLF and opens a second part whose content is the form fields
        // built below.
        String photoStr = "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n";
        StringInputStream stream2 = new StringInputStream(photoStr);

        // The closing delimiter carries a trailing "--" to end the multipart body.
        final String lastBody = "\r\n--" + boundary + "--\r\n";
        StringInputStream stream3 = new StringInputStream(lastBody);

        ArrayList postContent = new ArrayList<>();
        postContent.add(new BasicNameValuePair("referId", "0"));
        postContent.add(new BasicNameValuePair("title", "UserChatPicture"));
        postContent.add(new BasicNameValuePair("isBindShop", "3"));
        postContent.add(new BasicNameValuePair("isVerify", "2"));
        postContent.add(new BasicNameValuePair("height", String.format("%s", height)));
        postContent.add(new BasicNameValuePair("width", String.format("%s", width)));
        postContent.add(new BasicNameValuePair("visitmode", "x"));

        MApiFormInputStream postStream = new MApiFormInputStream(postContent);

        // Stream order is the body layout: image header, image bytes, second-part header, form
        // fields, closing delimiter; reordering breaks the multipart framing.
        ChainInputStream chainStream = new ChainInputStream(stream1, bis, stream2, postStream, stream3);

        BasicMApiRequest request = new BasicMApiRequest("https://api.example/merchant/common/newuploadcommonpic.mp", "POST", chainStream, CacheType.DISABLED, false, headParams);

        // getSeconds gives only the second within the minute (0 to 59), so the elapsed time logged
        // on failure wraps at 60. For example, start 50 and end 5 gives 60-50+5=15.
        final int startSeconds = new Date().getSeconds();
        Log.e("UploadUtil", "exec upload image");
        ParrotLib.getInstance().service().exec(request, new FullRequestHandle<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                DPObject obj = (DPObject) mApiResponse.result();
                if (obj != null) {
                    // Message is expected to hold JSON text. Text that is not JSON goes to the
                    // catch and onFailure; a missing url still counts as success, giving for
                    // example ";720*960".
                    String message = obj.getString("Message");
                    try {
                        JSONObject json = new JSONObject(message);
                        String url = "";
                        if (json.has("url")) {
                            url = json.optString("url");
                        }
                        uploadPhotoListener.onSuccess(url + ";" + width + "*" + height);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadPhotoListener.onFailure();
                    }
                } else {
                    uploadPhotoListener.onFailure();
                }
            }


            @Override
            public void onRequestStart(MApiRequest mApiRequest) {

            }

            @Override
            public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                uploadPhotoListener.onFailure();
                int endSeconds = new Date().getSeconds();
                Log.e("UploadUtil", ((endSeconds < startSeconds) ? (60 - startSeconds + endSeconds) : (endSeconds - startSeconds)) + "");
            }

            @Override
            public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {
                // Progress is only logged; the listener is not told.
                Log.e("UploadUtil", "count = " + count + " --- total" + total);
            }

        });

    }
}
