/*
 * Declares the three task constructors a generator supplies, one per factory action, with preview
 * taking no params.
 */
package com.meituan.doraemon.component.imagepicker.impls;

import com.meituan.doraemon.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.component.imagepicker.model.ImageParams;

/**
 * 行为实现的创建
 *
 */
public interface ImageTaskGenerator {

    ImageTask createSelectImageTask(ImageParams mImageParams);

    ImageTask createTakePhotoTask(ImageParams mImageParams);

    ImageTask createPreviewImageTask();

}
