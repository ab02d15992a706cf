/*
 * Adds retrieval of a static first frame, and a cache key for it, to animated image decoding.
 */
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;


public interface DPAnimatedImageDecoder extends AnimatedImageDecoder {

    Bitmap getFirstFrame();

    void setFirstFrameCacheKey(String cacheKey);

}
