/*
 * Supplies fresh RxJava 1 task objects: each call builds a new instance. Select and take-photo
 * tasks take their params through the constructor, and preview tasks take none.
 */
package com.meituan.doraemon.api.component.imagepicker.impls.rx1;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.impls.ImageTaskGenerator;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;

public class ImageTaskRxJava1Generator implements ImageTaskGenerator {

    static {
        b.a("dddadf8e2efbef8a89bdad2936656f2b");
    }

    @Override
    public ImageTask createSelectImageTask(ImageParams params) {
        return new SelectImageTaskImpl(params);
    }

    @Override
    public ImageTask createTakePhotoTask(ImageParams params) {
        return new TakePhotoTaskImpl(params);
    }

    /**
     * Params are never set on this task, so its filter adapter stays null.
     */
    @Override
    public ImageTask createPreviewImageTask() {
        return new PreviewImageTaskImpl();
    }
}
