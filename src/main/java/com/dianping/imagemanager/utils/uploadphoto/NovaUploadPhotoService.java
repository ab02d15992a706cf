/*
 * Offers a single static entry point for photo uploads that picks one of two channels once, in
 * init. uploadPhoto preprocesses non-GIF files into a temporary file and uploads it through the
 * chosen service. On success it fills PhotoInfo with the key and the image size, and it deletes
 * the temporary file at the end. For the QCloud channel it first computes the file's MD5 and takes
 * the key from a callback.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.utils.ImageBitmapUtils;
import com.dianping.imagemanager.utils.Md5;
import com.dianping.monitor.MonitorService;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NovaUploadPhotoService {
    private static final String TAG = "NovaUploadPhotoService";

    /**
     * Shared by all calls; it stays false until init selects the QCloud channel, and it falls back
     * to false if that channel's init throws.
     */
    private static boolean channelQ = false;

    /**
     * When an upload fails or preprocessing returns null, the fields keep their defaults: a null
     * key and a size of 0x0.
     */
    public static class PhotoInfo
    {
        public String photoKey = null;
        public int width = 0;
        public int height = 0;
    }

    public static void init(Context context, int maxImageSize, int maxPixelSize, MApiService mapiService, MonitorService monitorService, boolean useQChannel) {
        channelQ = useQChannel;
        if (channelQ) {
            try {
                QCloudUploadPhotoService.getInstance().init(context, maxImageSize, maxPixelSize, mapiService, monitorService);
            } catch (Throwable e) {
                channelQ = false;
                DPUploadPhotoService.getInstance().init(context, maxImageSize, maxPixelSize, mapiService, monitorService);
            }
        } else {
            DPUploadPhotoService.getInstance().init(context, maxImageSize, maxPixelSize, mapiService, monitorService);
        }
    }

    public static PhotoInfo uploadPhoto(final String srcFilePath, String photoType) {
        return uploadPhoto(srcFilePath, photoType, null);
    }

    public static PhotoInfo uploadPhoto(final String srcFilePath, String photoType, final UploadPhotoListener listener) {
        PhotoInfo info = new PhotoInfo();
        String procFilePath;
        // GIFs are uploaded as they are; other files go through preProcess, which yields a
        // separate file that is deleted after the upload.
        if (srcFilePath.endsWith(".gif")) {
            procFilePath = srcFilePath;
        } else {
            procFilePath = UploadPhotoService.preProcess(srcFilePath);
        }
        // A null preprocessing result skips the upload and returns the empty PhotoInfo.
        if (procFilePath != null) {
            Log.d(TAG, "start upload a photo " + srcFilePath + " type=" + photoType + " use channel " + (channelQ ? "qcloud" : "dp") + " " + Thread.currentThread().getName());
            if (!channelQ) {
                info.photoKey = DPUploadPhotoService.getInstance().upload(procFilePath, photoType);
                // On the DP channel the listener hears only of success; a null key means the
                // upload failed.
                if (info.photoKey != null && listener != null) {
                    listener.onUploadSucceed(info.photoKey);
                }
            } else {
                InputStream fileInputStream = null;
                // md5 stays null if the file cannot be opened, and is passed on as null.
                String md5 = null;
                try {
                    fileInputStream = new FileInputStream(new File(procFilePath));
                    md5 = Md5.md5(fileInputStream).md5;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "get md5 of photo " + srcFilePath + " " + md5);
                try {
                    // info.photoKey is read right after upload returns, so the key is only seen if
                    // this callback runs before upload returns.
                    QCloudUploadPhotoService.getInstance().upload(procFilePath, md5, new UploadPhotoListener() {
                        @Override
                        public void onUploadSucceed(String photoKey) {
                            info.photoKey = photoKey;
                            Log.d(TAG, "succeed to upload a photo " + srcFilePath + " get photoKey=" + photoKey + " " + Thread.currentThread().getName());
                            if (listener != null) {
                                listener.onUploadSucceed(photoKey);
                            }
                        }

                        @Override
                        public void onUploadFailed(int errorCode, String errorMessage) {
                            // Failures are only logged; the caller's listener is not told, and
                            // photoKey stays null.
                            Log.d(TAG, "fail to upload a photo " + srcFilePath + " errorCode=" + errorCode + " errorMsg=" + errorMessage + " " + Thread.currentThread().getName());
                        }

                        @Override
                        public void onUploadProgress(long totalSize, long receivedSize) {
                            if (listener != null) {
                                listener.onUploadProgress(totalSize, receivedSize);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so that code further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                    Log.e(TAG, "fail to upload this photo");
                }
            }
            if (info.photoKey != null) {
                // The size is read from the processed file, before that file is deleted below.
                int[] size = ImageBitmapUtils.getBitmapSize(procFilePath);
                info.width = size[0];
                info.height = size[1];
            }
            // Only the temporary file made by preProcess is deleted; a GIF source file is never
            // removed.
            if (!srcFilePath.endsWith(".gif") && procFilePath != null) {
                File f = new File(procFilePath);
                f.delete();
            }

            Log.d(TAG, "finish uploading a photo " + srcFilePath + " type=" + photoType + " use channel " + (channelQ ? "qcloud" : "dp") + " photokey=" + info.photoKey + " " + Thread.currentThread().getName());
        }
        return info;
    }

}
