/*
 * Starts image selection through the RxJava 1 image picker. Only the ALBUM source is handled, and
 * any other type returns without doing anything. The picker runs on the io scheduler and is
 * observed on the Android main thread. The subscription ignores both emitted results and errors,
 * and nothing is returned to the caller.
 */
package com.meituan.doraemon.api.image;

import android.app.Activity;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImagePickerRxJava1;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;

import java.util.List;

public class SelectImageAdapter {
    static {
        b.a("78f6d3328ccc8b50679f3e29a4314d7b");
    }

    public static void selectImage(Activity mcImpl, ImageSourceType type, List<ImageItem> defaults, ImageParams options) {
        ImagePickerRxJava1 imagePickerRxJava1 = ImagePickerImpl.getInstance().getImagePickerWithRxJava1();
        rx.Observable<SelectImageResult> observable = null;
        if (ImageSourceType.ALBUM == type) {
            observable = imagePickerRxJava1.selectImage(mcImpl, defaults, options);
        }
        if (observable == null) {
            return;
        }

        observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rx.functions.Actions.empty(), rx.functions.Actions.empty());
    }
}
