/*
 * Implements the picker entry points. Each asks an ImageTaskFactory for a task, seeds it with
 * already chosen images, registers it with the ImagePickerImpl proxy under its tag and returns the
 * task's Observable. Select calls make a new random tag, while photo calls use the caller's tag.
 * Work starts only when the returned Observable is subscribed.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.impls.ImageTaskFactory;
import com.meituan.doraemon.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;
import com.meituan.doraemon.component.imagepicker.model.SelectImageResult;
import com.meituan.doraemon.component.imagepicker.utils.CollectionUtils;
import com.meituan.doraemon.log.MCLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public class ImagePickerRxJava1Impl implements ImagePickerRxJava1 {

    private final String TAG = "ImagePickerRx1Impl";
    private ImagePickerImpl proxy;
    private ImageTaskFactory mImageTaskFactory;

    static {
        b.a("31558d4ed91b695962392801103f5851");
    }

    public ImagePickerRxJava1Impl(ImagePickerImpl proxy) {
        this.proxy = proxy;
        // 102 is the only callback type ImageTaskFactory accepts.
        this.mImageTaskFactory = new ImageTaskFactory(102);
    }

    @Override
    public Observable<SelectImageResult> selectImage(Activity activity, ImageParams mImageParams) {
        // A null list leaves the task's source as its initial empty list.
        return selectImage(activity, null, mImageParams);
    }

    @Override
    public Observable<SelectImageResult> selectImage(Activity activity, List<ImageItem> selectedImageList, ImageParams mImageParams) {
        // A new tag per call, so separate selections get separate tasks.
        String tag = getTag();
        MCLog.i(TAG, "selectImage -> tag : " + tag + ", ImageParams : " + mImageParams);
        ImageTaskWithRx1 selectImageImpl = (ImageTaskWithRx1) mImageTaskFactory.getImageImpl(
                ImageTaskFactory.ACTION_SELECT_IMAGE, tag, mImageParams);
        // Null or empty lists are skipped, so the task keeps its own list.
        if (!CollectionUtils.isEmpty(selectedImageList)) {
            selectImageImpl.setSource(selectedImageList);
        }
        // Registered before execute because SelectImageTaskImpl.doExecute reads its params back
        // from ImagePickerImpl.getInstance() by this tag on subscription.
        proxy.addTask(tag, selectImageImpl);
        return selectImageImpl.execute(activity);
    }

    @Override
    public Observable<SelectImageResult> takePhoto(Activity activity, String tag, ArrayList<Uri> selectedImageList, ImageParams mImageParams) {
        ImageTaskWithRx1 takePhotoImpl = (ImageTaskWithRx1) mImageTaskFactory.getImageImpl(
                ImageTaskFactory.ACTION_TAKE_PHOTO, tag, mImageParams);
        // Set unconditionally, so a null list becomes the task's source.
        takePhotoImpl.setSource(selectedImageList);
        proxy.addTask(tag, takePhotoImpl);
        return takePhotoImpl.execute(activity);
    }

    private String getTag() {
        UUID uuid = UUID.randomUUID();
        // Removing the four hyphens turns the 36-character UUID text into 32 hex digits.
        return uuid.toString().replace("-", "");
    }
}
