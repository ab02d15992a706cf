package com.sankuai.meituan.android.knb.upload;

import android.content.Context;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoListener;
import com.sankuai.meituan.android.knb.IoThreadManager;

import org.json.JSONObject;

import java.io.File;

/**
 * A page's file upload (the "uploadFile" bridge method): the file named by "fileName" (a path, or a
 * name in the app's files) goes to the picture storage's "bucket" with the page's "clientId" and
 * "token"; the answer is the stored file's link, or the storage's error code and message. The upload
 * runs on KNB's background threads and answers on the main thread.
 */
public class FileUploader {

    public static void upload(JSONObject params, final UploadCallback callback) {
        final String fileName = params.optString("fileName");
        final String token = params.optString("token");
        Context context = callback.getContext();
        if (context == null) {
            callback.onFail("no context", 522, null, 0);
            return;
        }
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), fileName);
        }
        if (!file.isFile()) {
            callback.onFail("file not found", 523, null, 0);
            return;
        }
        IMUploadEnvironment.getInstance().ensureInit(context);
        final String path = file.getPath();
        final String bucket = params.optString("bucket");
        final String clientId = params.optString("clientId");
        IoThreadManager.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                MTChannelUploader.uploadPhoto(path, null, new UploadPhotoListener() {
                    @Override
                    public void onUploadProgress(long totalBytes, long uploadedBytes) {
                    }

                    @Override
                    public void onUploadFailed(final int errCode, final String msg) {
                        IoThreadManager.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail("upload failed", 524, msg, errCode);
                            }
                        });
                    }

                    @Override
                    public void onUploadSucceed(final String url) {
                        IoThreadManager.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(fileName, url, token, 0);
                            }
                        });
                    }
                }, bucket, clientId, token);
            }
        });
    }
}
