/*
 * Callbacks for an image load's start, its success with the bitmap, and its failure.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * 监听图片加载状态变化
 */
public interface OnLoadChangeListener {
    void onImageLoadStart();

    void onImageLoadSuccess(Bitmap bitmap);

    void onImageLoadFailed();

}
