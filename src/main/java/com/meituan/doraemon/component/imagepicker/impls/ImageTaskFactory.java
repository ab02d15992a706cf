/*
 * Creates image picker tasks by action code and delegates their construction to a generator chosen
 * by the callback type fixed at construction. Select and photo tasks get the caller's params, or
 * the picker environment's defaults when those are null. Every task gets the caller's tag before
 * it is returned. Only callback type 102 is accepted, and any other type throws on the first task
 * request, not in the constructor.
 */
package com.meituan.doraemon.component.imagepicker.impls;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.component.imagepicker.ImagePickerImpl;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImageTaskRxJava1Generator;
import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;

/**
 * 行为实现的创建
 *
 */
public class ImageTaskFactory {

    /**
     * Action codes for getImageImpl; an unrecognised code is treated as select.
     */
    public static final int ACTION_SELECT_IMAGE = 1;
    public static final int ACTION_TAKE_PHOTO = 2;
    public static final int ACTION_PREVIEW_IMAGE = 3;

    /**
     * Chooses the generator; it is checked on every task request.
     */
    private int callbackType;
    private ImageTaskRxJava1Generator mImageTaskRx1;

    static {
        b.a("a9b657be12c3dfc153575d47754f7349");
    }

    public ImageTaskFactory(int callbackType) {
        this.callbackType = callbackType;
    }



    public <Source, Result> ImageTask<Source, Result> getImageImpl(int action, String tag) {
        // Null params make select and photo tasks use the environment defaults.
        return getImageImpl(action, tag, null);
    }

    /**
     * 根据类型创建对应的行为实现
     * @param action 创建行为的类型  e.g. selectImage takePhoto
     */
    public <Source, Result> ImageTask<Source, Result> getImageImpl(int action, String tag, ImageParams mImageParams) {
        ImageTask<Source, Result> task;
        switch (action) {
            // The raw, possibly null params go to the generator first; setImageParams then
            // replaces them with the validated value.
            case ACTION_TAKE_PHOTO:
                task = createTakePhotoTask(mImageParams);
                task.setImageParams(validateImageParams(mImageParams));
                break;
            // default shares the select branch, so an action such as 0 or 4 yields a select-image
            // task.
            case ACTION_SELECT_IMAGE:
            default:
                task = createSelectImageTask(mImageParams);
                task.setImageParams(validateImageParams(mImageParams));
                break;
            case ACTION_PREVIEW_IMAGE:
                // Preview tasks receive no params.
                task = createPreviewImageTask();
                break;
        }
        task.setTag(tag);
        return task;
    }

    private ImageTask createSelectImageTask(ImageParams mImageParams) {
        return getImageTaskGenerator().createSelectImageTask(mImageParams);
    }

    private ImageTask createTakePhotoTask(ImageParams mImageParams) {
        return getImageTaskGenerator().createTakePhotoTask(mImageParams);
    }

    private ImageTask createPreviewImageTask() {
        return getImageTaskGenerator().createPreviewImageTask();
    }

    private ImageParams validateImageParams(ImageParams mImageParams) {
        if (mImageParams == null) {
            return ImagePickerImpl.getInstance().getImagePickerEnvironment().getDefaultParams();
        }
        return mImageParams;
    }

    private ImageTaskGenerator getImageTaskGenerator() {
        switch (callbackType) {
            case 102:
                return getImageTaskRx1();
            default:
                // Any callbackType other than 102 fails here with a RuntimeException.
                throw new RuntimeException("图片选择器，参数配置错误，必须配置使用方式");
        }
    }

    private ImageTaskRxJava1Generator getImageTaskRx1() {
        // The generator is created on first use and reused for later tasks from this factory.
        if (mImageTaskRx1 == null) {
            mImageTaskRx1 = new ImageTaskRxJava1Generator();
        }
        return mImageTaskRx1;
    }

}
