package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.utils.downloadphoto.ImageResult;

/**
 * 图片处理接口
 */
public interface PhotoProcessor {
    /**
     * @param isSync 是否为同步方法
     * @param photoResultJsonHolder 图片下载结果
     * @return 处理之后的图片下载结果
     */
    ImageResult process(boolean isSync, ImageResult photoResultJsonHolder);
}
