/*
 * Starts an album image pick through the RxJava 1 picker taken from the shared ImagePickerImpl
 * instance. The picking runs on the IO scheduler and is observed on the Android main thread. The
 * emitted result and any error both go to empty actions and are discarded.
 */
package com.meituan.doraemon.image;

import android.app.Activity;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImagePickerRxJava1;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class SelectImageAdapter {
    static {
        b.a("2f559baf72f076e52ca8c7136e9c2308");
    }

    public static void selectImage(Activity activity, ImageSourceType imageSourceType, ImageParams imageParams) {
        ImagePickerRxJava1 imagePickerRxJava1 = ImagePickerImpl.getInstance().getImagePickerWithRxJava1();
        Observable<SelectImageResult> selectImageResultObservable = null;
        if (ImageSourceType.ALBUM == imageSourceType) {
            selectImageResultObservable = imagePickerRxJava1.selectImage(activity, imageParams);
        }
        // Only ALBUM produces an observable, so any other source type, including null, returns
        // here without subscribing.
        if (selectImageResultObservable == null) {
            return;
        }
        selectImageResultObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Actions.empty(), Actions.empty());
    }
}
