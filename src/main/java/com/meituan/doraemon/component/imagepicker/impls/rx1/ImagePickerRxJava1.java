/*
 * Entry points that start a select-image or take-photo task and return an RxJava 1 Observable of
 * its SelectImageResult, with already chosen images optionally passed in.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.net.Uri;

import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Only takePhoto takes a caller-given tag; the selectImage forms leave the tag to the
 * implementation.
 */
public interface ImagePickerRxJava1 {

    /**
     * 直接选择图片
     *
     * @param activity  界面
     */
    Observable<SelectImageResult> selectImage(Activity activity, ImageParams mImageParams);

    /**
     * 直接选择图片
     * @param activity 界面
     * @param selectedImageList   已选中的图片
     */
    Observable<SelectImageResult> selectImage(Activity activity, List<ImageItem> selectedImageList, ImageParams mImageParams);

    /**
     * 拍照上传
     * @param activity 界面
     * @param tag    任务的标识
     * @param selectedImageList   已选中的图片
     */
    Observable<SelectImageResult> takePhoto(Activity activity,
                                            String tag,
                                            ArrayList<Uri> selectedImageList, ImageParams mImageParams);

}
