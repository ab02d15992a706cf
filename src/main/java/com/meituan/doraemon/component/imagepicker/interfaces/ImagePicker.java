/*
 * Declares the picker contract: it exposes an RxJava1-based implementation, holds a shared
 * environment object, and keeps image tasks keyed by a string tag so they can be added, removed
 * and looked up with caller-chosen generic types.
 */
package com.meituan.doraemon.component.imagepicker.interfaces;

import com.meituan.doraemon.component.imagepicker.environment.ImagePickerEnvironment;
import com.meituan.doraemon.component.imagepicker.impls.rx1.ImagePickerRxJava1;

public interface ImagePicker {

    /**
     * @return ImagePicker RxJava1实现
     */
    ImagePickerRxJava1 getImagePickerWithRxJava1();

    void setImagePickerEnvironment(ImagePickerEnvironment imagePickerEnvironment);

    ImagePickerEnvironment getImagePickerEnvironment();

    void addTask(String tag, ImageTask imageTask);

    void removeImageTask(String tag);

    <T, R> ImageTask<T, R> getImageTask(String tag);
}
