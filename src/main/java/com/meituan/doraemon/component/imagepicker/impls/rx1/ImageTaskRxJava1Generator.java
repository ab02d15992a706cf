/*
 * Supplies the RxJava 1 task implementations to ImageTaskFactory, building a new task on every
 * call and passing the caller's params unchanged to select and photo tasks.
 */
package com.meituan.doraemon.component.imagepicker.impls.rx1;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.impls.ImageTaskGenerator;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;

/**
 * 行为实现的创建
 *
 */
public class ImageTaskRxJava1Generator implements ImageTaskGenerator {

    static {
        b.a("63c84d62a927c2e6e86a3e001ef6822f");
    }

    @Override
    public ImageTask createSelectImageTask(ImageParams mImageParams) {
        return new SelectImageTaskImpl(mImageParams);
    }

    @Override
    public ImageTask createTakePhotoTask(ImageParams mImageParams) {
        return new TakePhotoTaskImpl(mImageParams);
    }

    /**
     * Built without params; ImageTaskFactory also skips setImageParams for preview tasks.
     */
    @Override
    public ImageTask createPreviewImageTask() {
        return new PreviewImageTaskImpl();
    }

}
