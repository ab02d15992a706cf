/*
 * Starts picker flows for RxJava 1 callers. Each call asks the factory for a task, registers it
 * with the ImagePickerImpl proxy under its tag and returns the task's execute Observable, so the
 * UI flow begins only when the caller subscribes. selectImage uses a fresh random tag, while
 * takePhoto uses the caller's string as the tag.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageTaskFactory;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.api.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.api.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.api.log.MCLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public class ImagePickerRxJava1Impl implements ImagePickerRxJava1 {
    private final String TAG = "ImagePickerRx1Impl";

    private ImagePickerImpl proxy;
    private ImageTaskFactory mImageTaskFactory;

    static {
        b.a("0c7e991973957c33f8be6332841989d6");
    }

    public ImagePickerRxJava1Impl(ImagePickerImpl proxy) {
        this.proxy = proxy;
        // 102 is the only callback type ImageTaskFactory accepts, and it selects the RxJava 1
        // generator.
        mImageTaskFactory = new ImageTaskFactory(102);
    }

    @Override
    public Observable<SelectImageResult> selectImage(Activity activity,
                                            ImageParams imageParams) {
        return selectImage(activity, null, imageParams);
    }

    @Override
    public Observable<SelectImageResult> selectImage(Activity activity,
                                            List<ImageItem> source,
                                            ImageParams imageParams) {
        String tag = getTag();
        MCLog.i(TAG, "selectImage -> tag : " + tag + ", ImageParams : " + imageParams);

        ImageTaskWithRx1 imageTask =
                (ImageTaskWithRx1) mImageTaskFactory.getImageImpl(ImageTaskFactory.ACTION_SELECT_IMAGE, tag, imageParams);
        // The factory call has already set the source to null, so a null or empty list leaves it
        // null.
        if (!CollectionUtils.isEmpty(source)) {
            imageTask.setSource(source);
        }
        // Registration must come before subscription, because SelectImageTaskImpl.doExecute reads
        // the task back from the proxy by tag.
        proxy.addTask(tag, imageTask);
        return imageTask.execute(activity);
    }

    @Override
    public Observable<SelectImageResult> takePhoto(Activity activity,
                                          String filepath,
                                          ArrayList<Uri> source,
                                          ImageParams imageParams) {
        ImageTaskWithRx1 imageTask =
                (ImageTaskWithRx1) mImageTaskFactory.getImageImpl(ImageTaskFactory.ACTION_TAKE_PHOTO, filepath, imageParams);
        imageTask.setSource(source);
        proxy.addTask(filepath, imageTask);
        return imageTask.execute(activity);
    }

    /**
     * A random UUID without hyphens: 32 hex characters.
     */
    private String getTag() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
