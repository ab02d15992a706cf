package com.dianping.bizcomponent.mrn.interfaces;

import android.graphics.Bitmap;

/**
 * 拍照完成回调
 */
public interface PhotoCallback {
    /**
     * 拍照完成
     */
    void onPhotoReady(Bitmap bitmap, String path);
}
