/*
 * Holds the integer event IDs, an integer type code and a string key as interface constants,
 * shared by the image picker's implementers and callers.
 */
package com.meituan.doraemon.component.imagepicker;

/**
 * 常量
 */
public interface ImagePickerConstant {

    /**
     * 自定义图片预览后返回选中的图片回调
     */
    int EVENT_PREVIEW_CUSTOM_AND_SELECT = 2;


    /**
     * 预览图片后返回预览的图片回调
     */
    int EVENT_PREVIEW_GALLERY_AND_SELECT = 4;


    /**
     * 自定义相册预览事件ID
     */
    int EVENT_PREVIEW_CUSTOM = 1;

    int TYPE_RXJAVA_1 = 102;

    String KEY_TAG = "TAG";
}
