package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * A failure carries no cause; the listener learns only that loading did not succeed.
 */
public interface ImageLoadListener {
    /**
     * called when image loading starts
     */
    public void onImageLoadStart();

    /**
     * called when load success
     */
    public void onImageLoadSuccess(Bitmap bitmap);

    /**
     * load image fail
     */
    public void onImageLoadFailed();
}
