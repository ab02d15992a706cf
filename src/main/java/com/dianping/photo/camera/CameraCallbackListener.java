/*
 * Callback for a camera capture: one method for success and one for failure, each passing a Bitmap
 * and a tag.
 */
package com.dianping.photo.camera;

import android.graphics.Bitmap;

/**
 * 拍照回调
 *
 */
public interface CameraCallbackListener {
    public void success(Bitmap bitmap, String tag);

    public void faile(Bitmap bitmap, String tag);
}
