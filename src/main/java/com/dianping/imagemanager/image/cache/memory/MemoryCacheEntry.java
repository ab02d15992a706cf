package com.dianping.imagemanager.image.cache.memory;

import android.graphics.Bitmap;

import com.meituan.android.paladin.b;

/**
 * store image bitmap info
 */
public class MemoryCacheEntry {

    static {
        b.a("11bdc4004e93155751f1f0723efa88b5");
    }

    /**
     * Plain holder with public fields; nothing here checks that the bitmap and the recorded origin
     * size agree.
     */
    public Bitmap bitmap;               // load into memory cache after decode bitmap;
    public int originWidth;             // reference imageRequest origin width
    public int originHeight;            // reference imageRequest origin height
    public boolean isSrcAnimatedImage; //flag is src animatedImage

}
