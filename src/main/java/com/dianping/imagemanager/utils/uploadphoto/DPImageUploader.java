/*
 * Returns the photo upload service for a channel constant, but until
 * ImageManagerEnvironment.uploadInited is set it only logs an error and returns null.
 * CHANNEL_QCLOUD yields the QCloud instance, or null if getting it throws; CHANNEL_MT and any
 * other number yield the MT instance.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;

public class DPImageUploader {
    public static final int CHANNEL_MT = 0x0;
    public static final int CHANNEL_QCLOUD = 0x1;

    private static final String TAG = "DPImageUploader";

    public static UploadPhotoService channel(int channel) {

        UploadPhotoService photoService = null;

        if (!ImageManagerEnvironment.uploadInited) {
            NovaCodeLog.e(DPImageUploader.class, "uploadPhotoError", "Upload environment is not inited yet. Please init upload environment with ImageManagerInitHelper first.");
        } else {
            switch (channel) {
                case CHANNEL_QCLOUD:
                    // Any Throwable is caught and logged here, including errors raised while
                    // loading the QCloud class, and the result stays null.
                    try {
                        photoService = QCloudUploadPhotoService.getInstance();
                    } catch (Throwable e) {
                        NovaCodeLog.e(DPImageUploader.class, "uploadPhotoError", "Init QCloudUploadPhotoService error");
                    }
                    break;
                case CHANNEL_MT:
                default:
                    photoService = MTUploadPhotoService.getInstance();
                    break;
            }
        }
        return photoService;
    }
}
