/*
 * Declares the RxJava 1 calls of the image picker: taking a photo, or choosing images with or
 * without an earlier selection as source. Each call returns an Observable that delivers the
 * SelectImageResult once the flow ends.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.net.Uri;

import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public interface ImagePickerRxJava1 {

    Observable<SelectImageResult> takePhoto(Activity activity, String tag, ArrayList<Uri> source, ImageParams params);

    Observable<SelectImageResult> selectImage(Activity activity, ImageParams params);

    Observable<SelectImageResult> selectImage(Activity activity, List<ImageItem> source, ImageParams params);

}
