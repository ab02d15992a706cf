/*
 * Extends the animated decoder contract with a source URL and a cached still bitmap.
 */
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;


public interface AnimatedImage extends AnimatedImageDecoder {
    void setUrl(String str);

    Bitmap getCachedBitmap();
}
