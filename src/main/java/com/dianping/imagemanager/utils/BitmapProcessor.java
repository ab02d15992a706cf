package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public interface BitmapProcessor {
    /**
     * 自定义的过滤key，通过该key 进行区分
     * @return String
     */
    public String getKey();

    /**
     * 处理bitmap 图片
     * @param src  待处理的bitmap
     * @return 处理后的bitmap
     */
    public Bitmap process(Bitmap src);

}
