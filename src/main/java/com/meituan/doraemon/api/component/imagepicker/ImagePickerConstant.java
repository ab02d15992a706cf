/*
 * Shared constants for the image picker: a tag key, a callback type value of 102, and event codes
 * 1, 2 and 4.
 */
package com.meituan.doraemon.api.component.imagepicker;

public interface ImagePickerConstant {

    public static final String KEY_TAG = "TAG";

    public static final int TYPE_RXJAVA_1 = 102;    //回调类型参数


    public static final int EVENT_PREVIEW_CUSTOM = 1;
    public static final int EVENT_PREVIEW_CUSTOM_AND_SELECT = 2;
    public static final int EVENT_PREVIEW_GALLERY_AND_SELECT = 4;
}
