/*
 * Builds one task instance per image action, so that ImageTaskFactory can pick an implementation
 * by callback type.
 */
package com.meituan.doraemon.api.component.imagepicker.impls;

import com.meituan.doraemon.api.component.imagepicker.interfaces.ImageTask;
import com.meituan.doraemon.api.component.imagepicker.model.ImageParams;

public interface ImageTaskGenerator {

    ImageTask createSelectImageTask(ImageParams params);

    ImageTask createTakePhotoTask(ImageParams params);

    ImageTask createPreviewImageTask();
}
