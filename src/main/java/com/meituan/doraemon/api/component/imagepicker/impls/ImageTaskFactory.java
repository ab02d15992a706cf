/*
 * Creates image tasks for an action code and delegates construction to a generator chosen by the
 * callback type given at construction. Select and take-photo tasks receive image params, with null
 * replaced by the picker environment's defaults, and select tasks also receive the source list;
 * preview tasks get neither. Every task gets the caller's tag. The generator is made on first use
 * and then reused; only callback type 102 is accepted, and any other value throws when the first
 * task is requested.
 */
package com.meituan.doraemon.api.component.imagepicker.impls;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.api.component.imagepicker.impls.rx1.ImageTaskRxJava1Generator;
import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageItem;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;

import java.util.List;

public class ImageTaskFactory {

    public static final int ACTION_PREVIEW_IMAGE = 3;
    public static final int ACTION_SELECT_IMAGE = 1;
    public static final int ACTION_TAKE_PHOTO = 2;
    private ImageTaskRxJava1Generator mImageTaskRx1;
    /**
     * Picks the generator; it is checked on each task creation, not in the constructor.
     */
    private int callbackType;

    static {
        b.a("96a845c43eb9b2c55158f9653ac004dc");
    }

    public ImageTaskFactory(int callbackType) {
        this.callbackType = callbackType;
    }

    public <Source, Result> ImageTask<Source, Result> getImageImpl(int action, String tag) {
        return getImageImpl(action, tag, null);
    }

    public <Source, Result> ImageTask<Source, Result> getImageImpl(int action, String tag, ImageParams imageParams) {
        return getImageImpl(action, tag, imageParams, null);
    }

    /**
     * Any action code other than 2 or 3 builds a select task. The source may be null, as the
     * shorter overloads pass it, and it overwrites the task's own initial list.
     */
    public <Source, Result> ImageTask<Source, Result> getImageImpl(int action, String tag, ImageParams imageParams, List<ImageItem> source) {
        ImageTask imageTask;
        switch (action) {
            case ACTION_TAKE_PHOTO:
                imageTask = createTakePhotoTask(imageParams);
                imageTask.setImageParams(validateImageParams(imageParams));
                break;
            case ACTION_PREVIEW_IMAGE:
                imageTask = createPreviewImageTask();
                break;
            case ACTION_SELECT_IMAGE:
            default:
                imageTask = createSelectImageTask(imageParams);
                imageTask.setImageParams(validateImageParams(imageParams));
                imageTask.setSource(source);
                break;
        }
        imageTask.setTag(tag);
        return imageTask;
    }

    private ImageTask createSelectImageTask(ImageParams params) {
        return getImageTaskGenerator().createSelectImageTask(params);
    }

    private ImageTask createTakePhotoTask(ImageParams params) {
        return getImageTaskGenerator().createTakePhotoTask(params);
    }

    private ImageTask createPreviewImageTask() {
        return getImageTaskGenerator().createPreviewImageTask();
    }

    private ImageParams validateImageParams(ImageParams params) {
        // Null params fall back to the environment defaults held by the ImagePickerImpl singleton.
        return params == null ? ImagePickerImpl.getInstance().getImagePickerEnvironment().getDefaultParams() : params;
    }

    private ImageTaskGenerator getImageTaskGenerator() {
        if (callbackType == 102) {
            return getImageTaskRx1();
        }
        throw new RuntimeException("图片选择器，参数配置错误，必须配置使用方式");
    }

    /**
     * Created on first use and reused for every later task from this factory.
     */
    private ImageTaskRxJava1Generator getImageTaskRx1() {
        if (mImageTaskRx1 == null) {
            mImageTaskRx1 = new ImageTaskRxJava1Generator();
        }
        return mImageTaskRx1;
    }
}
